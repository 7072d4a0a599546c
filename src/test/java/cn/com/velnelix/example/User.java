/*
 * A user with an id, a name and an age, read and written through getters and setters; UserStore
 * keeps these keyed by id.
 */
package cn.com.velnelix.example;

/**
 * 
 * @desc 用户
 */
public class User {
	
	private int id;
	private String name;
	private int age;
	
	public User() {
	}
	
	public User(int id, String name, int age) {
		this.id = id;
		this.name = name;
		this.age = age;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getAge() {
		return age;
	}
	
	public void setAge(int age) {
		this.age = age;
	}
}
