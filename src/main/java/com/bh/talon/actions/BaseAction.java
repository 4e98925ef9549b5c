package com.bh.talon.actions;

import com.bh.talon.Activity;
import com.bh.talon.ApplicationException;
import com.bh.talon.SessionRequiredException;
import com.bh.talon.UnauthorizedException;
import com.bh.talon.User;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action ancestro para proporcionar un boiler-plate de ejecucion
 * local para cada accion ejecutada. Esta clase implementa las estructuras comunes
 * de cada objeto para propoercionar:
 * <ul>
 * <li>Autenticacion de usuario</li>
 * <li>Autorizacion para acceder a p\u00e1ginas especificas</li>
 * </ul>
 */
public abstract class BaseAction extends Action {

    /**
     * Resources
     */
    static ResourceBundle resources =
            ResourceBundle.getBundle("com.bh.talon.Talon");
    /** Logging en el componente */
	private static Logger log = Logger.getLogger(BaseAction.class);
    /**
     * key para obtener el objetoUsuario de la session
     */
    public static final String USER_BEAN = "currentUser";
    /**
     * ID sesion perdida. Nombre del Forward
     */
    public static final String SESSION_LOST = "session_lost";
    /**
     * ID session requerida. Nombre del Forward
     */
    public static final String SESSION_REQUIRED = "session_required";
    /**
     * ID autorizacion requerida. Nombre del Forward
     */
    public static final String UNAUTHORIZED = "unauthorized";
    /**
     * ID redirect requerido. Nombre del atributo del request
     */
    public static final String AFTER_LOGIN = "after_login";

    /**
     * Indica si esta accion requiere un usuario en session
     */
    private boolean sessionRequired = false;

    /**
     * Set by init() from the "session_required" mapping parameter. The value is true only when
     * that parameter is exactly "1".
     */
    protected boolean isSessionRequired() {
        return sessionRequired;
    }

    /**
     * Proporciona el mecnismo adecuador para validar un usuario (autentiacion).
     * Esta informacion puede ser una implementacion para acceder a
     * recursos como bases de datos, LDAP, etc.
     *
     * @param param Objeto de autenticacion especifico para cada tipo
     *              de autentiacion de la implementacion
     * @return Objeto de usuario que fue autenticado
     * @throws Exception Ocupa las funcionalidades ede su ambiente
     */
    protected abstract User authenticate(Map param) throws Exception;

    /**
     * Proporciona el mecnismo adecuador para validar permios
     * de acceso para este usuario sobre las acciones que desea ejecutar.
     * <p><b>Nota</b>:
     * No se comprueban permisos dentro de un BEAN en una pagina.
     * Siempre que se realice actualizacion de datos es necesario programar
     * el sistema de autorizacion correspondiente.
     *
     * @param user   Usuario a verificar
     * @param action Actividad que se desea ejecutar
     * @return true si se le permite la accion
     * @throws Exception Ocupa las funcionalidades ede su ambiente
     */
    protected abstract boolean isAuthorized(User user, Activity action)
            throws Exception;

    /**
     * Establece la sesion de una usuario con base a su login.
     * Por seguridad el sistema de autenticacion es estricto y
     * depende totalmente ed la implementacion de este metodo.
     * <b>Una vez hecho el login se crea un objeto de session, se guarda en
     * la variable USER_BEAN</b>.
     * @param param Tipo especifico de datos para hacer autenticacion
     * @return objeto
     * @throws Exception El objeto de ambiente especificado en la interfaz
     */
    protected User doLogin(HttpServletRequest req, Map param)
            throws Exception {
        // A null user means the login failed. In that case no session is created and nothing is
        // stored.
        User user = authenticate(param);
        if (user != null) {
            log.debug("doLogin exitoso para " + user.getName());
            // Creates the session if needed, gives it a new id so that an id known before the login
            // is not the one authenticated, and stores the user under USER_BEAN, which is where
            // performTask reads it from.
            HttpSession sesh = req.getSession(true);
            req.changeSessionId();
            sesh.setAttribute(USER_BEAN, user);
        } else
            log.info("doLogin fallido");
        return user;
    }

    /**
     * Cierra la session del usuario logueado y se elimna del objeto de session.
     * @param req  el request, para obtenr la sesion y cerrarla
     */
    protected void doLogout(HttpServletRequest req) {
        log.debug("doLogout");
        // getSession(false) avoids creating a session just to end it. The call does nothing when
        // no session exists.
        HttpSession sesh = req.getSession(false);
        if (sesh != null) {
            sesh.removeAttribute(USER_BEAN);
            sesh.invalidate();
        }
    }

    /**
     * @param user     Usuario actual de la session
     * @param mapping  Tipo especifico de la Ejecucion
     * @param form     Atributos de es pagina conectados
     * @param req      Parametros de la peticion
     * @param response
     * @throws Exception
     */
    protected void preCheck(
            User user,
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest req,
            HttpServletResponse response)
            throws Exception {
        // Overrides that add checks should still enforce this rule. SessionRequiredException is
        // turned into the SESSION_LOST forward by performTask.
        if (isSessionRequired() && user == null) {
            throw new SessionRequiredException();
        }
    }

    /**
     * Proporciona el mecnismo adecuador para ejecutar una lgica definida en hijos de esta clase
     * despues de haber superado los tests de autenticacion y autorizacion.
     *
     * @param user     Usuario actual de la session
     * @param mapping  Tipo especifico de la Ejecucion
     * @param form     Atributos de es pagina conectados
     * @param req     Parametros de la peticion
     * @param response
     * @return ActionFordward Navegacion de salida
     * @throws Exception.
     */
    protected abstract ActionForward doTask(
            User user,
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest req,
            HttpServletResponse response)
            throws Exception;

    /**
     * Define si la accion requiere session segun el parametro de inicializacion.
     */
    private void init() {
        // Requires initProperties to be filled, so this runs only from init(ActionMapping).
        String value = getInitParameter(SESSION_REQUIRED);
        sessionRequired = "1".equals(value);
    }

    /**
     * Delega la ejecucion a performTask.
     *
     * @param mapping
     * @param form
     * @param req
     * @param response
     * @return ActionForward
     * @throws ServletException
     * @throws IOException
     */
    public ActionForward perform(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest req,
            HttpServletResponse response)
            throws ServletException, IOException {
        return performTask(mapping, form, req, response);
    }

    /**
     * AQUI LA LOGICA!!!!
     *
     * @param mapping
     * @param form
     * @param req
     * @param response
     * @return ActionForward
     * @throws ServletException
     * @throws IOException
     */
    public ActionForward performTask(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest req,
            HttpServletResponse response)
            throws ServletException, IOException {
        // Must run before preCheck, because isSessionRequired depends on the parsed mapping
        // parameter.
        init(mapping);
        // getSession(true) always yields a session, even for anonymous requests. The user is null
        // until doLogin has stored one.
        HttpSession sesh = req.getSession(true);
        User user = (User) sesh.getAttribute(USER_BEAN);
        // Elapsed time is logged only when preCheck and doTask both finish without throwing.
        try {
            long t1 = System.currentTimeMillis();
            preCheck(user, mapping, form, req, response);
            ActionForward actionFwd =
                    doTask(user, mapping, form, req, response);
            long t2 = System.currentTimeMillis();
            log.debug("Execution time=" + (t2 - t1) + "ms");
            return actionFwd;
        } catch (ServletException se) {
            throw se;
        } catch (IOException ioe) {
            throw ioe;
        } catch (UnauthorizedException ue) {
            String msg = resources.getString("base.msg.unauthorized");
            log.warn(msg, ue);
            // An unauthorized request is turned into the UNAUTHORIZED forward instead of an error.
            return mapping.findForward(UNAUTHORIZED);
        } catch (SessionRequiredException sre) {
            String msg = resources.getString("base.msg.session_required");
            log.info(msg, sre);
            // Forwards para la generacion del inicio de session...
            req.setAttribute(AFTER_LOGIN, req.getServletPath());
            return mapping.findForward(SESSION_LOST);
        } catch (ApplicationException ae) {
            String msg = resources.getString("base.msg.app_exception");
            log.warn(msg, ae);
            // Any other application error is wrapped in a ServletException, with its message and
            // cause kept.
            throw new ServletException(ae.getMessage(), ae);
        } catch (Exception e) {
            resources.getString("base.msg.generic_exception");
            log.error("Error General", e);
            throw new ServletException(e.getMessage(), e);
        }
    }

    /**
     * Variable privda para el mecanismo de Inicializacion.
     */
    private Properties initProperties = null;

    /**
     * Autoinicializador de un componente web. (Generico).
     *
     * @param mapping Mapping de esta accion
     */
    private synchronized void init(ActionMapping mapping) {
        // Parsing happens once per action instance. Later calls with a different mapping keep the
        // first result.
        if (initProperties != null)
            return;
        String strInit = mapping.getParameter();
        log.debug("init con parameter=" + strInit);
        Properties prop = new Properties();

        if (strInit != null) {
            // The parameter uses the form "a=1,session_required=1,flag". That example gives a="1",
            // session_required="1" and flag="".
            StringTokenizer st = new StringTokenizer(strInit, ",");
            while (st.hasMoreTokens()) {
                String tk = st.nextToken();
                log.debug(" token=" + tk);
                StringTokenizer st2 = new StringTokenizer(tk, "=");
                // Only the first two pieces around '=' are kept, so "k=v=w" stores k="v". A token
                // that starts with '=' loses its name, so "=x" is stored as name "x" with an empty
                // value.
                String name = st2.nextToken();
                if (st2.hasMoreTokens()) {
                    String val = st2.nextToken();
                    prop.put(name, val);
                } else {
                    prop.put(name, "");
                }
            }
        }
        // Assigned before init() runs, because init() reads through getInitParameter.
        initProperties = prop;
        init();
    }

    /**
     * Obtiene nombre valor de un parametro de inicializacion.
     *
     * @param name nombre del parametro que desea obtenre.
     * @return String valor del parmetro.
     */
    protected String getInitParameter(String name) {
        // Throws NullPointerException if called before performTask has parsed the mapping
        // parameter.
        return initProperties.getProperty(name);
    }

}
