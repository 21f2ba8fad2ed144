package com.cytalia.core;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AppContext implements ApplicationContextAware {
	private static ApplicationContext ctx;

	/**
	 * Stores the Spring ApplicationContext for static access.
	 */
	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		AppContext.ctx = ctx;
	}

	/**
	 * Get a bean from the Spring ApplicationContext from everywhere in your Application.
	 *
	 * @return the bean registered under the given name
	 */
	public static Object getBean(String beanName) {
		return ctx.getBean(beanName);
	}
}
