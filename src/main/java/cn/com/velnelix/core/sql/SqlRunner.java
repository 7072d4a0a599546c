package cn.com.velnelix.core.sql;

/**
 * 
 * @desc SQL执行器: injected into every service; it has no members yet
 */
public class SqlRunner {
}
