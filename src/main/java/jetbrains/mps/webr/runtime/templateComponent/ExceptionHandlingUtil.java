/*
 * Turns exceptions raised while handling a request into client commands. Outside an XMLHttpRequest
 * the exception propagates, and checked exceptions are wrapped in RuntimeException. In an
 * XMLHttpRequest each recognized kind becomes a JS response that is added to the application's
 * composite command: error or info messages, forbidden, or internal server error. handleException
 * then returns false, and any other kind returns true. Message texts come from the "localizer"
 * bean, and constraint violations are tied to input names through the "fieldBindingManager" bean.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.ArrayList;
import java.util.Collection;

import jetbrains.exodus.database.exceptions.CantRemoveEntityException;
import jetbrains.exodus.database.exceptions.CardinalityViolationException;
import jetbrains.exodus.database.exceptions.ConstraintsValidationException;
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException;
import jetbrains.exodus.database.exceptions.DatabaseStateIsReadonlyException;
import jetbrains.exodus.database.exceptions.NullPropertyException;
import jetbrains.exodus.database.exceptions.OrphanChildException;
import jetbrains.exodus.database.exceptions.SimplePropertyValidationException;
import jetbrains.exodus.database.exceptions.UniqueIndexViolationException;
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException;
import jetbrains.exodus.env.ReadonlyTransactionException;
import jetbrains.mps.internal.collections.runtime.ISelector;
import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.runtime.requestProcessor.FieldBindingManager;
import jetbrains.mps.webr.runtime.requestProcessor.JsResponseFactory;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.controller.BaseApplication;
import webr.framework.controller.ErrorMessageManager.Message;
import webr.framework.controller.ErrorMessageManager.Severity;
import webr.framework.controller.exception.LabeledInputException;
import webr.framework.function.HtmlStringUtil;
import webr.framework.runtime.response.CommandResponseAction;

public class ExceptionHandlingUtil {

    public static boolean handleException(Throwable e) {
        // For a non-XMLHttpRequest request no command is built, so the exception always propagates
        // to the caller.
        if (!ResponseFactory.isXMLHttpRequest()) {
            if (!(e instanceof RuntimeException)) {
                throw new RuntimeException(e);
            }   
            throw (RuntimeException)e;
        }

        // The first matching instanceof check handles the exception, so order matters for an
        // exception that matches several types.
        if (e instanceof ConstraintsValidationException) {
            handleConstraintsValidationException((ConstraintsValidationException) e);
            return false;
        }

        if (e instanceof LabeledInputException) {
            handleLabeledInputException((LabeledInputException) e);
            return false;
        }

        if (e instanceof SecurityException) {
            handleSecurityException((SecurityException) e);
            return false;
        }
         
        if (e instanceof DatabaseStateIsReadonlyException) {
            handleDatabaseStateIsReadonlyException((DatabaseStateIsReadonlyException) e);
            return false;
        }

        if (e instanceof LogicException) {
            handleLogicException((LogicException) e);
            return false;
        }

        if (e instanceof EntityRemovedInDatabaseException) {
            handleEntityRemovedInDatabaseException((EntityRemovedInDatabaseException) e);
            return false;
        }

        if (e instanceof ReadonlyTransactionException) {
            handleReadonlyTransactionalException((ReadonlyTransactionException) e);
            return false;
        }

        // True tells the caller the exception was not handled here.
        return true;
    }

    protected static void handleSecurityException(SecurityException e) {
        JsResponseFactory factory = ResponseFactory.getJsResponseFactory();
        // Passes the exception's own localized message into the forbidden response.
        CommandResponseAction commandResponseAction = factory.getForbiddenResponse(e.getLocalizedMessage());
        BaseApplication.getCompositeCommand().addCommand(commandResponseAction);
    }

    public static void handleReadonlyTransactionalException(ReadonlyTransactionException e) {
        JsResponseFactory factory = ResponseFactory.getJsResponseFactory();

        String message = ((Localizer) ServiceLocator.getBean("localizer"))
                .localizedMsg(
                    "ExceptionHandlingUtil.Application_is_in_readonly_state_operation_cannot_be_performed");

        // Wraps the text as a single ERROR message with no input name.
        Iterable<Message> messages = ListSequence.fromListAndArray(new ArrayList<Message>(),
            new Message[] { new Message(message, Severity.ERROR, null) });
        BaseApplication.getCompositeCommand().addCommand(factory.getShowErrorMessagesResponse(messages));
    }

    protected static void handleLabeledInputException(LabeledInputException e) {
        Iterable<Message> messages = ListSequence.fromListAndArray(new ArrayList<Message>(),
            new Message[] { new Message(e.getConvertException().getDisplayMessage(), Severity.ERROR, null) });
        JsResponseFactory factory = ResponseFactory.getJsResponseFactory();
        CommandResponseAction commandResponseAction = factory.getShowErrorMessagesResponse(messages);
        BaseApplication.getCompositeCommand().addCommand(commandResponseAction);
    }

    protected static void handleLogicException(LogicException e) {
        JsResponseFactory factory = ResponseFactory.getJsResponseFactory();
        Iterable<Message> messages = ListSequence.fromListAndArray(new ArrayList<Message>(),
            new Message[] { new Message(e.getLocalizedMessage(), Severity.ERROR, null) });
        BaseApplication.getCompositeCommand().addCommand(factory.getShowErrorMessagesResponse(messages));
    }

    protected static void handleEntityRemovedInDatabaseException(EntityRemovedInDatabaseException e) {
        JsResponseFactory factory = ResponseFactory.getJsResponseFactory();
        // The reload link HTML fills the {reload} argument, so the user sees a link that reloads
        // the page; the message is shown with INFO severity, not ERROR.
        String message = ((Localizer) ServiceLocator.getBean("localizer"))
                .localizedMsg(
                    "ExceptionHandlingUtil.Database_entity_was_removed_Please_{reload}_the_page",
                    "<a href=\"javascript:window.location.reload()\">"
                            + ((Localizer) ServiceLocator.getBean("localizer"))
                                    .localizedMsg("ExceptionHandlingUtil.reload") + "</a>");
        Iterable<Message> messages = ListSequence.fromListAndArray(new ArrayList<Message>(),
            new Message[] { new Message(message, Severity.INFO, null) });
        BaseApplication.getCompositeCommand().addCommand(factory.getShowErrorMessagesResponse(messages));
    }

    protected static void handleDatabaseStateIsReadonlyException(DatabaseStateIsReadonlyException e) {
        JsResponseFactory factory = ResponseFactory.getJsResponseFactory();
        // The maintenance text is sent as an internal-server-error response, which is cast to
        // CommandResponseAction before it is added.
        CommandResponseAction commandResponseAction = (CommandResponseAction)factory
                .getInternalServerErrorResponse(((Localizer) ServiceLocator.getBean("localizer"))
                        .localizedMsg(
                            "ExceptionHandlingUtil.Maintenance_is_in_progress_Please_repeat_your_action_later"));
        BaseApplication.getCompositeCommand().addCommand(commandResponseAction);
    }

    protected static void handleConstraintsValidationException(ConstraintsValidationException e) {
        Iterable<DataIntegrityViolationException> causes = e.getCauses();

        // Builds one message per violation cause, so a validation failure with three causes yields
        // three messages in a single command.
        Iterable<Message> messages = Sequence.fromIterable(causes).select(
            new ISelector<DataIntegrityViolationException, Message>() {
                public Message select(DataIntegrityViolationException it) {
                    // Each message carries the localized text, ERROR severity, the input name the
                    // binding manager maps the cause's entity field handler to, and, only for
                    // simple property validation failures, the property name.
                    return new Message(getLocalizedDisplayMessage(it), Severity.ERROR,
                            ((FieldBindingManager) ServiceLocator.getBean("fieldBindingManager"))
                                    .getInputName(it.getEntityFieldHandler()),
                            (it instanceof SimplePropertyValidationException) ? ((SimplePropertyValidationException) it)
                                    .getPropertyName() : null);
                }
            });

        JsResponseFactory factory = ResponseFactory.getJsResponseFactory();
        CommandResponseAction commandResponseAction = factory.getShowErrorMessagesResponse(messages);
        BaseApplication.getCompositeCommand().addCommand(commandResponseAction);
    }

    private static String getLocalizedDisplayMessage(DataIntegrityViolationException e) {
        String msg;
        // Known violation types get fixed localized texts, and the first matching type decides the
        // text.
        if (e instanceof NullPropertyException) {
            msg = ((Localizer) ServiceLocator.getBean("localizer"))
                    .localizedMsg("ExceptionHandlingUtil.Value_is_required_for_null_property_fix");
        } else if (e instanceof UniqueIndexViolationException) {
            msg = ((Localizer) ServiceLocator.getBean("localizer"))
                    .localizedMsg("ExceptionHandlingUtil.Value_should_be_unique");
        } else if (e instanceof CardinalityViolationException) {
            msg = ((Localizer) ServiceLocator.getBean("localizer"))
                    .localizedMsg("ExceptionHandlingUtil.Value_is_required_for_cardinality_error_fix");
        } else if (e instanceof OrphanChildException) {
            msg = ((Localizer) ServiceLocator.getBean("localizer"))
                    .localizedMsg("ExceptionHandlingUtil.Missed_required_database_entity_associtaion");
        } else if (e instanceof CantRemoveEntityException) {
            // A failed removal gets a structured HTML block that lists what still references the
            // entity.
            msg = getHtmlFormattedMessage((CantRemoveEntityException) e);
        } else {
            // Other causes use their own display message through HtmlStringUtil.html, whereas the
            // localized texts above are returned unchanged.
            return HtmlStringUtil.html(e.getDisplayMessage());
        }
        return msg;
    }

    private static String getHtmlFormattedMessage(CantRemoveEntityException e) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class=").append("\"").append("entity-exception").append("\"").append(">");
        // The localized header's {0} is filled with the entity presentation after it passes
        // through HtmlStringUtil.html.
        String header = ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg(
            "ExceptionHandlingUtil.Could_not_delete_{0}_because_it_is_referenced_as",
            HtmlStringUtil.html(e.getEntityPresentation()));
        sb.append("<h4 class=").append("\"").append("title").append("\"").append(">")
        .append(header).append("</h4>");

        // For causes [[a, b]] the output continues with a single-cause div, then a</br>b</br>,
        // then the closing tags. With several causes, or with none, it uses an ordered list
        // instead, and no causes gives an empty list.
        boolean hasSingleCause = e.getCauses().size() == 1;
        if (hasSingleCause) {
            sb.append("<div class=").append("\"").append("single-cause").append("\"").append(">");
            for (String line : e.getCauses().iterator().next()) {
                sb.append(HtmlStringUtil.html(line)).append("</br>");
            }
            // Closes both the single-cause div and the outer entity-exception div.
            sb.append("</div></div>");
        } else {
            sb.append("<ol>");
            for (Collection<String> cause : e.getCauses()) {
                sb.append("<li>");
                for (String line : cause) {
                    sb.append(HtmlStringUtil.html(line)).append("</br>");
                }
                sb.append("</li>");
            }
            // Closes the list and the outer entity-exception div.
            sb.append("</ol></div>");
        }

        return sb.toString();
    }
}
