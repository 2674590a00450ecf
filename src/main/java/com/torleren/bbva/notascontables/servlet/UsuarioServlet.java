/*
 * Handles every user-module request: it reads form fields into a UsuarioModulo, runs the chosen
 * action against the notas contables and Altamira session beans, and forwards to a list, form or
 * login JSP. Both doGet and doPost feed processRequest. processRequest first picks a page number
 * from fldAction, then loads the data that page needs, and finally forwards with any errorMessage.
 * A request with no logged-in user code in the session always ends on the login page. Before a
 * role change or an inactivation, users in roles 4 or 5 are checked for Padrino or Ente
 * Autorizador links.
 */
package com.torleren.bbva.notascontables.servlet;

import com.torleren.bbva.notascontables.carga.dto.UsuarioAltamira;
import com.torleren.bbva.notascontables.dto.EnteAutorizador;
import com.torleren.bbva.notascontables.dto.Padrino;
import com.torleren.bbva.notascontables.dto.Rol;
import com.torleren.bbva.notascontables.dto.UsuarioModulo;
import com.torleren.bbva.notascontables.ejb.session.CargaAltamiraSessionAccessBean;
import com.torleren.bbva.notascontables.ejb.session.NotasContablesSessionAccessBean;
import com.torleren.bbva.notascontables.util.DateUtils;
import com.torleren.bbva.notascontables.util.StringUtils;

import java.io.IOException;
import java.sql.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UsuarioServlet extends HttpServlet
{

	private static final long serialVersionUID = 1L;

	/**
	 * Both session-bean wrappers are created once per servlet instance, so every request this
	 * instance handles shares them.
	 */
	private NotasContablesSessionAccessBean notasContablesManager = new NotasContablesSessionAccessBean();
	private CargaAltamiraSessionAccessBean cargaAltamiraManager = new CargaAltamiraSessionAccessBean();

	private String cs_FORM_VIEW  = "/pages/UsuarioModuloFormView.jsp";
	private String cs_LIST_VIEW  = "/pages/UsuarioModuloListView.jsp";
	private String cs_LOGIN_VIEW = "/pages/LoginView.jsp";

	private int getParameterInt(HttpServletRequest request, String fieldName)
	{
		// An absent or empty field gives 0, and a non-numeric value such as "abc" throws
		// NumberFormatException from the Integer constructor to the caller.
		return (request.getParameter(fieldName)!=null && !request.getParameter(fieldName).equals("")) ? new Integer(request.getParameter(fieldName)).intValue() : new Integer(0).intValue();
	}

	private String getParameterString(HttpServletRequest request, String fieldName)
	{
		// A missing field becomes "", so callers can use equals without checking for null.
		return (request.getParameter(fieldName)==null) ? "" : request.getParameter(fieldName);
	}

	private String getParameterStringUpper(HttpServletRequest request, String fieldName)
	{
		// Only a missing field is mapped to ""; any present value, even an empty one, goes through
		// StringUtils.getStringNormalized.
		return (request.getParameter(fieldName)==null) ? "" : StringUtils.getStringNormalized(request.getParameter(fieldName));
	}

	private Date getParameterDate(HttpServletRequest request, String fieldName, String formatDate)
	{
		// A missing field falls back to the no-argument DateUtils.getSQLDate() result instead of
		// parsing with formatDate.
		return (request.getParameter(fieldName)==null) ? DateUtils.getSQLDate() : DateUtils.getSQLDate(DateUtils.getDate(request.getParameter(fieldName), formatDate)); 
	}

	private String getError(String errorMessage)
	{
		String codigo = "";
		String mensaje = "";
		
		try
		{
			// The text before the first colon is used as a message key, so "E01: detail" looks up
			// "UsuarioModulo.E01".
			codigo = errorMessage.substring(0, errorMessage.indexOf(":"));
			mensaje = Messages.getString("UsuarioModulo."+codigo);
		}
		catch(Exception le_e)
		{
			// With no colon, indexOf gives -1 and substring throws, so the raw exception text is
			// shown. A null message or a failed lookup also lands here.
			mensaje = errorMessage;
		}
		
		return mensaje;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		processRequest(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		processRequest(request, response);
	}

	/**
	 * Each call builds a new object from the request fields. Missing numbers become 0 and missing
	 * strings become "", so callers get a partly filled key rather than null.
	 */
	private UsuarioModulo retrieveUsuarioModuloData(HttpServletRequest request) throws ServletException, IOException
	{
		UsuarioModulo row = new UsuarioModulo();

		row.setCodigo(getParameterInt(request, "fldCodigo"));
		row.setCodigoEmpleado(getParameterStringUpper(request, "fldCodigoEmpleado"));
		row.setCodigoAreaModificado(getParameterStringUpper(request, "fldCodigoSucursal"));
		row.setNombreAreaModificado(getParameterStringUpper(request, "fldNombreSucursal"));
		row.setCodigoPerfilModificado(getParameterStringUpper(request, "fldCodigoPerfil"));
		row.setNombrePerfilModificado(getParameterStringUpper(request, "fldNombrePerfil"));
		row.setCodigoRol(getParameterInt(request, "fldCodigoRol"));
		row.seteMailModificado(getParameterString(request, "fldEMail"));
		row.setEstado(getParameterString(request, "fldEstado"));

		return row;
	}

	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		UsuarioModulo usuarioModulo = new UsuarioModulo();
		UsuarioModulo usuarioModuloOriginal = new UsuarioModulo();
		UsuarioAltamira usuarioAltamira = new UsuarioAltamira();
		Rol rol = new Rol();
		Padrino padrino = new Padrino();
		EnteAutorizador enteAutorizador = new EnteAutorizador();
		
		boolean indCambiarEstado = false;
		String errorMessage = "";

		int nextPage = 0;

		String nextPageURL = "";
		
		String action = getParameterString(request, "fldAction");
		String option = getParameterString(request, "fldOption");

		HttpSession session = request.getSession();


		int codigoUsuario = 0;
		
		try
		{
			// A missing attribute (null unboxing) or one of another type throws, and both are
			// treated as "not logged in" (0).
			codigoUsuario = ((Integer)session.getAttribute("fldCodigoUsuarioNC")).intValue();
		}
		catch(Exception le_e)
		{
			codigoUsuario = 0;
		}

		request.setAttribute("option", option);
		// The current page number is sent back to the view, and it defaults to "1" when the
		// request does not carry one.
		request.setAttribute("fldPage", getParameterString(request, "fldPage").equals("") ? "1" : getParameterString(request, "fldPage"));

		if(codigoUsuario == 0)
			nextPage = 2;	// Envía al Login
		else if(action.equals("list"))
		{
			nextPage = 0;
		}
		else if(action.equals("search"))
		{
			request.setAttribute("search", getParameterStringUpper(request, "fldPalabraClave"));
			nextPage = 3;
		}
		else if(action.equals("formNew"))
		{
			request.setAttribute("usuarioModulo", new UsuarioModulo());
			nextPage = 1;
		}
		else if(action.equals("formExist"))
		{
			try
			{
				usuarioModulo = retrieveUsuarioModuloData(request);			
				// The request values act only as a lookup key, and the stored record replaces them
				// before the form is shown.
				usuarioModulo = notasContablesManager.getUsuarioModulo(usuarioModulo);
				request.setAttribute("usuarioModulo", usuarioModulo);

				// Se recupera datos de Altamira
				usuarioAltamira.setCodigoEmpleado(usuarioModulo.getCodigoEmpleado());
				// The employee code from the stored record is used to fetch the employee's current
				// Altamira data for comparison on the form.
				usuarioAltamira = cargaAltamiraManager.getUsuarioAltamira(usuarioAltamira);
				request.setAttribute("usuarioAltamiraActual", usuarioAltamira);

				nextPage = 1;
			}
			catch(Exception le_e)
			{
				errorMessage = getError(le_e.getMessage());
				nextPage = 0;
			}
		}
		else if(action.equals("searchEmpleado"))
		{
			try
			{
				usuarioModulo = retrieveUsuarioModuloData(request);
				request.setAttribute("usuarioModulo", usuarioModulo);

				// Se recupera datos de Altamira
				usuarioAltamira.setCodigoEmpleado(usuarioModulo.getCodigoEmpleado());
				usuarioAltamira = cargaAltamiraManager.getUsuarioAltamira(usuarioAltamira);
				request.setAttribute("usuarioAltamiraActual", usuarioAltamira);


				// An empty employee code in the Altamira result is taken to mean no match, and the
				// form is shown again with a warning.
				if(usuarioAltamira.getCodigoEmpleado().equals(""))
					errorMessage = "No se encontró ningún Empleado con ese código. Por favor verifique";
			
				nextPage = 1;
			}
			catch(Exception le_e)
			{
				errorMessage = getError(le_e.getMessage());
				nextPage = 1;
			}
		}
		else if(action.equals("add"))
		{
			try
			{
				usuarioModulo = retrieveUsuarioModuloData(request);			
				request.setAttribute("usuarioModulo", usuarioModulo);

				// On success the list is shown. On failure the submitted values stay in the
				// request, so the form is shown again with them filled in.
				notasContablesManager.addUsuarioModulo(usuarioModulo, codigoUsuario);
				
				nextPage = 0;
			}
			catch(Exception le_e)
			{
				errorMessage = getError(le_e.getMessage());
				
				nextPage = 1;
			}
		}
		else if(action.equals("update"))
		{
			usuarioModulo = retrieveUsuarioModuloData(request);			
			request.setAttribute("usuarioModulo", usuarioModulo);
			// A second copy is built from the same fields so that it can be replaced by the stored
			// record, leaving the submitted edit in usuarioModulo.
			usuarioModuloOriginal = retrieveUsuarioModuloData(request);

			try
			{
				// Se recupera datos de Altamira
				usuarioAltamira.setCodigoEmpleado(usuarioModulo.getCodigoEmpleado());
				usuarioAltamira = cargaAltamiraManager.getUsuarioAltamira(usuarioAltamira);
				request.setAttribute("usuarioAltamiraActual", usuarioAltamira);

				// Se recupera datos originales del modulo
				usuarioModuloOriginal = notasContablesManager.getUsuarioModulo(usuarioModuloOriginal);

				// Verifica cambio de Rol para reasignar solicitudes pendientes
				if(usuarioModuloOriginal.getCodigoRol() != usuarioModulo.getCodigoRol())
				{
					// Roles 4 y 5 pueden estar asociados a un Padrino o Ente Autorizador
					if(usuarioModuloOriginal.getCodigoRol() == 4 || usuarioModuloOriginal.getCodigoRol() == 5)
					{
						// Both lookups use the stored user's code. A returned code of 0 means
						// there is no link, and either link blocks the role change.
						padrino.setCodigoUsuario(usuarioModuloOriginal.getCodigo());
						enteAutorizador.setCodigoUsuarioModulo(usuarioModuloOriginal.getCodigo());

						padrino = notasContablesManager.getPadrinoPorUsuario(padrino);
						enteAutorizador = notasContablesManager.getEnteAutorizadorPorUsuario(enteAutorizador);
						
						if(padrino.getCodigo()==0)
						{
							indCambiarEstado = true;
							
							if(enteAutorizador.getCodigo()==0)
								indCambiarEstado = true;
							else
							{
								errorMessage = "No se puede cambiar el rol del usuario porque está asociado a un Ente Autorizador";
								indCambiarEstado = false;
							}
						}
						else
						{
							errorMessage = "No se puede cambiar el rol del usuario porque está asociado a un Padrino";
							indCambiarEstado = false;
						}
					}
					else
					{
						// Leaving any other role first reassigns that user's pending requests, and
						// only then is the update saved.
						notasContablesManager.reasignarMisPendientes(usuarioModulo.getCodigo());
						indCambiarEstado = true;
					}
				}
				else
					indCambiarEstado = true;

				// A blocked change skips the update and shows the form again, with the submitted
				// values and the reason.
				if(indCambiarEstado)
				{
					notasContablesManager.updateUsuarioModulo(usuarioModulo, codigoUsuario);
					nextPage = 0;
				}
				else
				{
					nextPage = 1;
				}
			}
			catch(Exception le_e)
			{
				errorMessage = getError(le_e.getMessage());
				
				nextPage = 1;
			}
		}
		else if(action.equals("delete"))
		{
			try
			{
				// Whether or not the delete succeeds, the list is shown, and any error is reported
				// above it.
				notasContablesManager.deleteUsuarioModulo(retrieveUsuarioModuloData(request), codigoUsuario);
			}
			catch(Exception le_e)
			{
				errorMessage = getError(le_e.getMessage());
			}
			nextPage = 0;
		}
		else if(action.equals("changeState"))
		{
			usuarioModulo = retrieveUsuarioModuloData(request);

			try
			{
				// The state from the request is replaced by the stored one, so the toggle
				// direction comes from the database: "A" is inactivated, and anything else is
				// reactivated without checks.
				usuarioModulo = notasContablesManager.getUsuarioModulo(usuarioModulo);

				if(usuarioModulo.getEstado().equals("A"))	// Cambiar a estado Inactivo
				{
					// Verifica asociaciones antes de inactivar y reasigna solicitudes pendientes
					if(usuarioModulo.getCodigoRol() == 4 || usuarioModulo.getCodigoRol() == 5)
					{
						padrino.setCodigoUsuario(usuarioModulo.getCodigo());
						enteAutorizador.setCodigoUsuarioModulo(usuarioModulo.getCodigo());

						padrino = notasContablesManager.getPadrinoPorUsuario(padrino);
						enteAutorizador = notasContablesManager.getEnteAutorizadorPorUsuario(enteAutorizador);
						
						if(padrino.getCodigo()==0)
						{
							indCambiarEstado = true;
							
							if(enteAutorizador.getCodigo()==0)
								indCambiarEstado = true;
							else
							{
								errorMessage = "No se puede inactivar el usuario porque está asociado a un Ente Autorizador";
								indCambiarEstado = false;
							}
						}
						else
						{
							errorMessage = "No se puede inactivar el usuario porque está asociado a un Padrino";
							indCambiarEstado = false;
						}
					}
					else
					{
						notasContablesManager.reasignarMisPendientes(usuarioModulo.getCodigo());
						indCambiarEstado = true;
					}
				}
				else
					indCambiarEstado = true;		// Activado

				if(indCambiarEstado)
				{
					// The record is read again from the request key rather than reusing the object
					// above, and the session bean is handed the stored state to change.
					notasContablesManager.changeEstadoUsuarioModulo(notasContablesManager.getUsuarioModulo(retrieveUsuarioModuloData(request)), codigoUsuario);
				}
			}
			catch(Exception le_e)
			{
				errorMessage = getError(le_e.getMessage());
			}

			nextPage = 0;
		}
		else
			nextPage = 0;

		if(codigoUsuario == 0)
			nextPage = 2;	// Envía al Login
			
		
		// Each case loads the data its JSP needs. A lookup failure is turned into errorMessage but
		// does not stop the forward.
		switch(nextPage)
		{
			// List View
			case 0:
			{
				try
				{
					request.setAttribute("usuariosModulo", notasContablesManager.getUsuariosModulo());
				}
				catch(Exception le_e)
				{
					errorMessage = getError(le_e.getMessage());
				}

				nextPageURL = cs_LIST_VIEW;
				
				break;
			}
			// Form View
			case 1:
			{
				rol.setEstado("A");

				try
				{
					// Only roles with state "A" are offered in the form.
					request.setAttribute("roles", notasContablesManager.getRolesPorEstado(rol));
				}
				catch(Exception le_e)
				{
					// Each of these three lookups overwrites errorMessage, so when more than one
					// fails only the last message is kept, and it also replaces any message from
					// the action.
					errorMessage = getError(le_e.getMessage());
				}

				try
				{
					request.setAttribute("sucursales", cargaAltamiraManager.getSucursales());
				}
				catch(Exception le_e)
				{
					errorMessage = getError(le_e.getMessage());
				}

				try
				{
					request.setAttribute("perfiles", cargaAltamiraManager.getPerfiles());
				}
				catch(Exception le_e)
				{
					errorMessage = getError(le_e.getMessage());
				}

				nextPageURL = cs_FORM_VIEW;

				break;
			}
			// Login View
			case 2:
			{
				nextPageURL = cs_LOGIN_VIEW;

				break;
			}
			// List View by Search
			case 3:
			{
				try
				{
					// The keyword is normalized again here in the same way it was for the "search"
					// attribute, so the filter and the echoed text match.
					request.setAttribute("usuariosModulo", notasContablesManager.searchUsuarioModulo(getParameterStringUpper(request, "fldPalabraClave")));
				}
				catch(Exception le_e)
				{
					errorMessage = getError(le_e.getMessage());
				}

				nextPageURL = cs_LIST_VIEW;
				
				break;
			}
			default:
				break;
		}

		// errorMessage is always set, and an empty string means there is no error to show.
		request.setAttribute("errorMessage", errorMessage);
		getServletContext().getRequestDispatcher(nextPageURL).forward(request, response);
	}
}
