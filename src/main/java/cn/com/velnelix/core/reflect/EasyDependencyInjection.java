package cn.com.velnelix.core.reflect;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 
 * @desc 依赖注入: sets the fields that a class declares
 */
public class EasyDependencyInjection {
	
	/**
	 * 注入新实例
	 * @param type 字段类型
	 * @param target 目标对象
	 */
	public void fieldDependencyInjection(Class<?> type, Object target) throws IllegalAccessException, InstantiationException {
		for (Field field : target.getClass().getDeclaredFields()) {
			if (field.getType().equals(type)) {
				field.setAccessible(true);
				field.set(target, type.newInstance());
			}
		}
	}
	
	/**
	 * 注入组件
	 * @param components 组件, keyed by their class
	 * @param clazz 目标类
	 * @param target 目标对象
	 */
	public void componentDependencyInjection(Map<Class<?>, Object> components, Class<?> clazz, Object target) throws IllegalAccessException {
		for (Field field : clazz.getDeclaredFields()) {
			Object component = components.get(field.getType());
			if (component != null) {
				field.setAccessible(true);
				field.set(target, component);
			}
		}
	}
}
