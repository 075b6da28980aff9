/*
 * Stops the shared export engine when the web application's context is destroyed; startup does
 * nothing.
 */
package com.velvora.asquery.engine;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class EngineContextListener implements ServletContextListener {

	@Override
	public void contextDestroyed(ServletContextEvent contextevent) {
		ExportEngine.getInstance().stop();
	}

	@Override
	public void contextInitialized(ServletContextEvent contextevent) {
	}
}
