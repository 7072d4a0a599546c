/*
 * Maps the /users paths to UserStore calls that list, read, create, update and delete users by id;
 * store is never assigned here, and UserStore is a @Component.
 */
package cn.com.velnelix.example;

import java.util.Collection;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;

/**
 * 
 * @desc 用户资源
 */
@Path("/users")
public class UserResource {
	
	private UserStore store;
	
	@GET
	public Collection<User> list() {
		return store.list();
	}
	
	@GET
	@Path("{id}")
	public User get(int id) {
		return store.get(id);
	}
	
	@POST
	public User create(String name, int age) {
		return store.add(name, age);
	}
	
	@PUT
	@Path("{id}")
	public User update(int id, String name, int age) {
		// A PUT on an unknown id saves nothing and returns null, so updating never creates a user.
		return store.get(id) == null ? null : store.save(new User(id, name, age));
	}
	
	@DELETE
	@Path("{id}")
	public User delete(int id) {
		return store.remove(id);
	}
}
