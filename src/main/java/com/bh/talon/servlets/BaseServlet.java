package com.bh.talon.servlets;

import com.bh.talon.Activity;
import com.bh.talon.ApplicationException;
import com.bh.talon.SessionRequiredException;
import com.bh.talon.UnauthorizedException;
import com.bh.talon.User;

import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Base for the application's servlets. Every request goes through performTask. It loads the
 * session user, runs preCheck and then doTask, and turns the known exceptions into a forward to a
 * configured page.
 */
abstract public class BaseServlet extends HttpServlet
{
    static ResourceBundle resources = ResourceBundle.getBundle("com.bh.talon.Talon");
    
	// Loggin
	private static Logger log = Logger.getLogger(BaseServlet.class);
	
	// Nombre de los atributos de contexto
	static public final String USER_BEAN = "currentUser";           // El bean con los datos del usuario
	static public final String SESSION_LOST = "session_lost";       // El nombre del initparam para forward en web.xml con la pagina que indica que se perdio la sesion
	static public final String SESSION_REQUIRED = "session_required";// Marca el servlet como de necesita sesion
	static public final String UNAUTHORIZED = "unauthorized";       // El nombre del initparam para forward en web.xml con la pagina que indica que el usuario no esta autorizado
	static public final String AFTER_LOGIN = "after_login";         // El nombre del atributo en request que contiene la pagina a la que se va despues de autenticarse - usado en session_lost
    static public final String NO_CACHE = "nocache";

    /**
	 * Devuelve el atributo que indica si este Servlet necesita sesion o no
	 */
	protected boolean isSessionRequired() {
		return sessionRequired;
	}
	
	boolean sessionRequired = false;
    boolean noCache = false;

	/**
	 * Se fija si el servlet necesita sesion.
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init()
		throws ServletException
	{
		String s = getInitParameter(BaseServlet.SESSION_REQUIRED);
		// Only the exact value "1" turns the session requirement on. Values such as "true" or
		// "yes" leave it off.
		sessionRequired = "1".equals(s);
        // Any value of the nocache parameter, even "false", turns the no-cache headers on.
        noCache = getInitParameter(BaseServlet.NO_CACHE) != null;
	}

	/**
	 * Verifica que el usuario quien core el task es u usario valido y tiene permisos
	 * para acceder a la funcionalidad. 
	 * PROCEDIMIENTO PARA USUARIOS AUTENTICABLES CON nombre y pass.
	 * @exception Exception
	 */
	protected abstract User authenticate(Map options) throws Exception;
	
	/**
	 * Dice si el usuario tiene autorizacion para acceder a la <i>activity</i>
	 * @param user
	 * @param activity
	 * @return true si el usuario esta autorizado
	 * @throws Exception
	 */
	protected abstract boolean isAuthorized(User user, Activity activity) throws Exception;
	 
	/**
	 * Procedimiento a llevar a cabo cuando el se solicita el servicio
	 * de login. 
	 * El subtask que implementa el login debe usar los parametros que vienen
	 * en el request.
	 */
	protected User doLogin(HttpServletRequest request, Map options) throws Exception
	{
		User user = authenticate(options);
		if (user!=null)
		{
			log.debug("doLogin exitoso para " + user.getName());
			// getSession(true) makes sure a session exists, because changeSessionId throws
			// IllegalStateException when the request has none. The user attribute stays with the
			// session under its new id.
			request.getSession(true).setAttribute(BaseServlet.USER_BEAN, user);
			// Nuevo id de sesion: el que se conocia antes del login no queda autenticado
			request.changeSessionId();
		}
		else
		{
			// Las credenciales no se registran en el log
			log.info("doLogin fallido");
		}
		// Null means the credentials failed, and nothing has been stored in the session.
		return user;
	}

	/**
	 * Procedimiento a llevar a cabo cuando el se solicita el servicio
	 * de logout. 
	 * El subtask que implementa el logout debe usar los parametros que vienen
	 * en el request.
	 * Por defecto se invalida toda la sesion.
	 */
	protected void doLogout(HttpServletRequest request)
	{
		log.debug("doLogout");
		// getSession(false) means logging out never creates a session just to discard it.
		HttpSession s = request.getSession(false);
		if (s != null)
		{
			s.removeAttribute(BaseServlet.USER_BEAN);
			s.invalidate();
		}
	}

	/**
	 * Se ejecuta antes que se invoque la funcionalidad del subtask para verificar
	 * que el usuario es valido y que tiene las autorizaciones necesarias.
	 * El subtask que verifica debe usar los parametros que vienen
	 * en el request.
	 * La implementacion por defecto verifica que exista un usuario si el servlet
	 * requiere sesion.
	 * @see #SESSION_REQUIRED
	 */
	protected void preCheck (
		User user, 
		HttpServletRequest request, 
		HttpServletResponse response)
			throws Exception
	{
		log.debug("preCheck");

		// This only checks that someone is logged in. Subclasses override it to add checks such as
		// isAuthorized.
		if (isSessionRequired() && (user == null))
			throw new SessionRequiredException();
	}

	/**
	 * Servicios a llevar a cabo por el subtask.
	 * El subtask que hace el trabajo debe usar los parametros que vienen
	 * en el request y sus correspondientes user y bean.
	 */
	abstract protected void doTask(
		User user, 
		HttpServletRequest request, 
		HttpServletResponse response)
			throws Exception;

	protected void include(
		HttpServletRequest request, 
		HttpServletResponse response, 
		String page)
			throws ServletException, IOException
	{
		// The page name is looked up first as a servlet init parameter, then as a context init
		// parameter. Otherwise it is used as the path itself, which must start with "/".
		String uri = getInitParameter(page);
		if (uri==null)
			uri = getServletContext().getInitParameter(page);
		
		// Si no lo encontro entonces podria ser una URI directa
		if (uri == null)
		{
			uri=page;
		}
		log.info(request.getRequestURI()+" include uri=" + uri);
		getServletContext().getRequestDispatcher(uri).include(request, response);
	}

	protected void forward(
		HttpServletRequest request, 
		HttpServletResponse response, 
		String page)
			throws ServletException, IOException
	{
		
		String uri = getInitParameter(page);
		if (uri==null)
			uri = getServletContext().getInitParameter(page);
		
		// Si no lo encontro entonces podria ser una URI directa
		if (uri==null)
		{
			uri=page;
		}
		log.info(request.getRequestURI()+" forward uri=" + uri);
		// Forwarding needs an uncommitted response. Once doTask has flushed output, this throws
		// IllegalStateException.
		getServletContext().getRequestDispatcher(uri).forward(request, response);
	}


	/**
	 * 
	 * @throws javax.servlet.ServletException
	 * @throws java.io.IOException
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// Every HTTP method goes to performTask. HttpServlet's dispatch to doGet or doPost is not
		// used on this path.
		performTask(request, response);
	}

	/**
	 * Devuelve el bean con el user
	 */
	protected User getUser(HttpServletRequest request)
		throws ApplicationException
	{
		log.debug("getUser");
		// This creates a session even for anonymous requests. It returns null while nobody has
		// logged in.
		return (User) request.getSession(true).getAttribute(BaseServlet.USER_BEAN);
	}

	/**
	 * Ejecuta el task. 
	 * Basicamente hace del envoltorio de todas las acciones que debe
	 * realizar el task para ejecutarse.
	 * El procesamiento fluye de la siguiente forma:
	 * 1) Obtiene los datos del user.
	 * 2) Ejecuta preCheck y luego doTask.
	 */
	protected void performTask(
		HttpServletRequest request, 
		HttpServletResponse response) 
			throws ServletException, IOException
	{
		log.debug("performTask");
        if (noCache) {
            // The headers are set before doTask, so they go out ahead of any body it writes.
            response.setHeader("Cache-Control", "no-cache");
            response.setHeader("pragma", "no-cache");
            response.setHeader("Expires", "0");
        }
		
		try
		{
			User user = getUser(request);
			// The timing covers only preCheck and doTask. Nothing is logged when either of them
			// throws.
			long t1 = System.currentTimeMillis();
			preCheck(user, request, response);
			doTask(user, request, response);
			long t2 = System.currentTimeMillis();
			
			log.info("Execution time=" + (t2 - t1) + "ms");
		}
		catch (ServletException se)
		{
			// These are rethrown unchanged so the generic Exception handler below does not wrap
			// them again.
			throw se;
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
		catch (UnauthorizedException ue)
		{
			String msg = resources.getString("base.msg.unauthorized");
			log.warn(msg, ue);
			forward(request, response, BaseServlet.UNAUTHORIZED);
		}
		catch (SessionRequiredException sre)
		{
			String msg = resources.getString("base.msg.session_required");
			log.info(msg, sre);
			// The servlet path lets the session_lost page come back here after login. Path info
			// and query string are not kept.
			request.setAttribute(BaseServlet.AFTER_LOGIN, request.getServletPath());
			forward(request, response, BaseServlet.SESSION_LOST);
		}
		catch (ApplicationException ae)
		{
			String msg = resources.getString("base.msg.app_exception");
			log.warn(msg, ae);
			// Wrapping in ServletException hands the error to the container's error handling.
			throw new ServletException(ae.getMessage(), ae);
		}
		catch (Exception e)
		{
			String msg = resources.getString("base.msg.generic_exception");
			log.error("Error General", e);
			throw new ServletException(e.getMessage(), e);
		}
	}
}
