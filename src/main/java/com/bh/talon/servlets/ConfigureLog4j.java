/*
 * Sets up log4j once, when the servlet starts, from a properties file named by the props init
 * parameter. The file is looked for first as a filesystem path and then as a path inside the web
 * application. A missing parameter, a path that cannot be resolved or an absent file is printed to
 * stderr and fails init with a ServletException. The watch parameter chooses between loading the
 * file once and loading it with a watch for changes.
 */
package com.bh.talon.servlets;

import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.PropertyConfigurator;

public class ConfigureLog4j extends HttpServlet {
    static ResourceBundle resources = ResourceBundle.getBundle("com.bh.talon.Talon");
    
    //-------------------------------------------------
    //  EJECUCION 
    //-------------------------------------------------
    
	/**
	 * 
	 * @throws javax.servlet.ServletException
	 */
	public void init() throws ServletException {
		String props = getInitParameter("props");
		
		if ((props == null) || (props.length()==0))
		{
			String msg = resources.getString("ConfigureLog4j.msg.no_props");
			System.err.println(msg);
			throw new ServletException(msg);
		}
		
		// Si no existe probamos en modo applicacion web
		if (!new File(props).isFile())
		{
			// getRealPath returns null when the container cannot map the path to a file, so that
			// case gets its own message.
			String newProps = getServletContext().getRealPath(props);
			if ((newProps == null) || (newProps.length() == 0))
			{
				String s = resources.getString("ConfigureLog4j.msg.no_real_path");
				String msg = MessageFormat.format(s, new Object[] { props });
				System.err.println(msg);
				throw new ServletException(msg);
			}
			props = newProps;
		}

		// Probamos si existe ese recurso
		if (!new File(props).isFile())
		{
			String s = resources.getString("ConfigureLog4j.msg.no_props_file");
			String msg = MessageFormat.format(s, new Object[] { props });
			System.err.println(msg);
			throw new ServletException(msg);
		}

		String watch = getInitParameter("watch");
		// The comparison ignores case, so "TRUE" also turns on watching; any other value, or none,
		// loads the file once.
		if ((watch != null) && watch.equalsIgnoreCase("true"))
			PropertyConfigurator.configureAndWatch(props);
		else
			PropertyConfigurator.configure(props);
	}
}
