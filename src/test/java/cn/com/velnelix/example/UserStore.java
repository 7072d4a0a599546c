/*
 * Keeps users in memory keyed by id and hands out new ids from a counter for add().
 */
package cn.com.velnelix.example;

import cn.com.velnelix.annotation.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * @desc 用户存储: the users, in memory, injected into UserResource
 */
@Component
public class UserStore {
	
	/**
	 * Starts at 0 and is incremented before use, so the first id is 1 and removals do not free
	 * ids.
	 */
	private AtomicInteger lastId = new AtomicInteger();
	/**
	 * A skip-list map keeps keys sorted, so list() returns users in ascending id order.
	 */
	private Map<Integer, User> users = new ConcurrentSkipListMap<Integer, User>();
	
	public Collection<User> list() {
		// Copies the values so the caller gets a snapshot rather than a live view.
		return new ArrayList<User>(users.values());
	}
	
	public User get(int id) {
		return users.get(id);
	}
	
	public User save(User user) {
		users.put(user.getId(), user);
		return user;
	}
	
	public User add(String name, int age) {
		return save(new User(lastId.incrementAndGet(), name, age));
	}
	
	public User remove(int id) {
		return users.remove(id);
	}
}
