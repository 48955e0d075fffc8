/*
 * Adds a table of operation arguments beneath the usual attribute rows when the viewed element is
 * a UML Message. For a reply, the arguments shown are those of the call message that opened the
 * matching execution. The operation is read from the message's receive or send event. Building the
 * rows pads the message with empty OpaqueExpression arguments until there is one per owned
 * parameter, so viewing can add elements to the model. When a BaseMessageEventViewer reports
 * another operation, the rows are rebuilt in place and shared with the base class through
 * additionalViewers and additionalEditorsForRefresh.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table;

import com.belvidex.poseidon.custom.repobrowser.viewer.message.ArgumentAttributeViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.message.ArgumentsTable;
import com.belvidex.poseidon.custom.repobrowser.viewer.message.ArgumentsTableColumnModel;
import com.belvidex.poseidon.custom.repobrowser.viewer.message.ArgumentsTableModel;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.BaseMessageEventViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.OperationChangeListener;
import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLAttributeViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.TableElementViewer;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.uml2.uml.ExecutionOccurrenceSpecification;
import org.eclipse.uml2.uml.ExecutionSpecification;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.OccurrenceSpecification;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.ReceiveOperationEvent;
import org.eclipse.uml2.uml.SendOperationEvent;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.ValueSpecification;

public class CustomTableElementViewer extends TableElementViewer {

    public CustomTableElementViewer(Element element, Element subsidiary, JPanel insetPanel) {
        super(element, subsidiary, insetPanel);
    }

    /**
     * A reference that a UML2 metaclass redefines stands a second time in its "duplicates"
     * annotation (Operation.ownedParameter); like such attributes, it gets no row of its own.
     */
    @Override protected boolean rejectReference(EReference ref) {
        return ref.eContainer() instanceof EAnnotation || super.rejectReference(ref);
    }

    @Override public List<Component> getAdditionalViewers(Element element, DSLAttributeModificationListener listener, boolean readonly, boolean attributes, boolean documentationOnly, final JPanel insetPanel) {
        List<Component> additionalViewersComponents = new ArrayList<Component>();
        if (element instanceof Message) {
            final ArgumentsTable table = new ArgumentsTable();
            table.setEnabled(!readonly);

            // The message is resolved once and kept by the listener below, so later operation
            // changes rebuild rows for this same message.
            final Message message = findBestMessageForArgumnetsTable((Message) element);
            Operation operation = findMessageSignature(message);
            List<ArgumentAttributeViewer> argumentsList = createMessageArgumentsViewers(message, operation, listener, readonly, insetPanel);

            // The model carries the row viewers; the column model fixes the three headers and
            // widths.
            table.setModel(new ArgumentsTableModel(argumentsList));
            table.setColumnModel(new ArgumentsTableColumnModel());
            table.doLayout();

            JPanel argumentsPanel = new JPanel(new BorderLayout());
            // The empty first label takes up the upper of the two grid cells, placing the title
            // one row lower.
            JPanel titlePanel = new JPanel(new GridLayout(2, 1));
            titlePanel.add(new JLabel(""));
            titlePanel.add(new JLabel("Operation arguments"));
            argumentsPanel.add(titlePanel, BorderLayout.NORTH);
            JPanel tablePanel = new JPanel(new GridLayout(1, 1));
            tablePanel.add(new JScrollPane(table));
            argumentsPanel.add(tablePanel, BorderLayout.CENTER);

            // The table is registered for refresh, and its row viewers join the inherited viewers
            // so the base class treats them like the other attribute rows.
            additionalEditorsForRefresh.add(table);
            additionalViewersComponents.add(argumentsPanel);
            additionalViewers.addAll(argumentsList);

            // Rebuilds the rows for the newly chosen operation. It changes the existing model's
            // list in place rather than installing a new model, so the column model and scroll
            // pane stay.
            OperationChangeListener operationListener = new OperationChangeListener() {
                public void operationChanged(Operation operation) {
                    List<ArgumentAttributeViewer> viewers = createMessageArgumentsViewers(message, operation, listener, readonly, insetPanel);

                    ArgumentsTableModel model = (ArgumentsTableModel) table.getModel();
                    List<ArgumentAttributeViewer> parameters = model.getParameters();
                    parameters.clear();
                    parameters.addAll(viewers);

                    // The inherited list is cleared completely, so it ends up holding only the
                    // argument viewers for the new operation.
                    additionalViewers.clear();
                    additionalViewers.addAll(viewers);

                    table.customUpdate();
                    CustomTableElementViewer.this.refreshUI();
                }
            };

            // Only inherited row viewers that are BaseMessageEventViewer instances get the
            // listener; without any, the table stays tied to the operation found now.
            for (DSLAttributeViewer viewer : viewers) {
                if (viewer instanceof BaseMessageEventViewer) {
                    BaseMessageEventViewer messageEventViewer = (BaseMessageEventViewer) viewer;
                    messageEventViewer.connectOperationChangeListener(operationListener);
                }
            }
        }

        return additionalViewersComponents;
    }

    /**
     * For a reply, finds the call it answers. It takes the reply's send event and its first
     * covered lifeline. Among that lifeline's ExecutionOccurrenceSpecifications it finds the
     * execution whose finish is that send event, and returns the message at the execution's start.
     * Any other sort, a send event with no lifeline, or no matching execution returns the original
     * message.
     */
    private Message findBestMessageForArgumnetsTable(Message originalMessage) {
        org.eclipse.uml2.uml.MessageSort messageSort = originalMessage.getMessageSort();
        if (MessageSort.REPLY_LITERAL.equals(messageSort)) {
            MessageOccurrenceSpecification sendEvent = (MessageOccurrenceSpecification) CoreElementHelper.undeleted(originalMessage.getSendEvent());

            List covereds = CoreElementHelper.undeleted(sendEvent.getCovereds());
            if (covereds.size() == 0) {
                return originalMessage;
            }

            Lifeline lifeline = (Lifeline) covereds.get(0);
            List coveredBys = CoreElementHelper.undeleted(lifeline.getCoveredBys());

            for (Object object : coveredBys) {
                if (object instanceof ExecutionOccurrenceSpecification) {
                    ExecutionOccurrenceSpecification specification = (ExecutionOccurrenceSpecification) object;
                    ExecutionSpecification execution = CoreElementHelper.undeleted(specification.getExecution());
                    OccurrenceSpecification finish = CoreElementHelper.undeleted(execution.getFinish());
                    if (sendEvent.equals(finish)) {
                        MessageOccurrenceSpecification start = (MessageOccurrenceSpecification) CoreElementHelper.undeleted(execution.getStart());
                        return CoreElementHelper.undeleted(start.getMessage());
                    }
                }
            }
        }

        return originalMessage;
    }

    /**
     * Returns one viewer per undeleted owned parameter, in order and including the return
     * parameter; the list is empty when operation is null.
     */
    private List<ArgumentAttributeViewer> createMessageArgumentsViewers(Message message, Operation operation, DSLAttributeModificationListener listener, boolean readonly, JPanel insetPanel) {
        List<ArgumentAttributeViewer> argumentsList = new ArrayList<ArgumentAttributeViewer>();
        if (operation != null) {
            List arguments = CoreElementHelper.undeleted(message.getArguments());

            // Example: three parameters and one argument give 2, so two empty OpaqueExpressions
            // are created. Arguments beyond the parameter count get no row.
            int missedArgumentsCount = CoreElementHelper.undeleted(operation.getOwnedParameters()).size() - arguments.size();
            EList settableArguments = message.getArguments();
            if (missedArgumentsCount > 0) {
                for (int i = missedArgumentsCount; i > 0; i--) {
                    ValueSpecification argument = message.createArgument(null, null, UMLPackage.eINSTANCE.getOpaqueExpression());
                    settableArguments.add(argument);
                }
                // Read again after padding so the index loop below finds the new arguments.
                arguments = CoreElementHelper.undeleted(message.getArguments());
            }

            List parameters = CoreElementHelper.undeleted(operation.getOwnedParameters());
            // The return result is one of the owned parameters; it is labelled "return" instead of
            // by its name.
            Parameter returnResult = operation.getReturnResult();
            for (int i = 0; i < parameters.size(); i++) {
                Parameter parameter = (Parameter) parameters.get(i);
                String name;
                if (parameter.equals(returnResult)) {
                    name = "return";
                } else {
                    name = parameter.getName();
                }
                Type type = CoreElementHelper.undeleted(parameter.getType());
                // An untyped parameter shows an empty type cell.
                String typeName = type == null ? "" : type.getName();

                // Arguments are read by index from the undeleted list and must be
                // OpaqueExpressions.
                Object argument = arguments.get(i);
                ArgumentAttributeViewer viewer = new ArgumentAttributeViewer((OpaqueExpression) argument, null, listener, readonly);
                // The labels are set here, because the constructor builds no components.
                viewer.installAttributeEditor(name, typeName, insetPanel);
                argumentsList.add(viewer);
            }
        }
        return argumentsList;
    }

    /**
     * Call, create and delete messages take the operation from the receive event's
     * ReceiveOperationEvent, and replies from the send event's SendOperationEvent. Other sorts, or
     * a call without a receive event, give null and hence an empty arguments table.
     */
    private Operation findMessageSignature(Message message) {
        org.eclipse.uml2.uml.MessageSort messageSort = message.getMessageSort();
        if (MessageSort.SYNCH_CALL_LITERAL.equals(messageSort) ||
                MessageSort.ASYNCH_CALL_LITERAL.equals(messageSort) ||
                MessageSort.CREATE_MESSAGE_LITERAL.equals(messageSort) ||
                MessageSort.DELETE_MESSAGE_LITERAL.equals(messageSort)) {

            MessageOccurrenceSpecification receiveEvent = (MessageOccurrenceSpecification) message.getReceiveEvent();
            if (receiveEvent != null) {
                ReceiveOperationEvent event = (ReceiveOperationEvent) receiveEvent.getEvent();
                return event.getOperation();
            }
        } else if (MessageSort.REPLY_LITERAL.equals(messageSort)) {
            MessageOccurrenceSpecification sendEvent = (MessageOccurrenceSpecification) message.getSendEvent();
            // Any event type other than SendOperationEvent on a reply's send event throws
            // ClassCastException here.
            SendOperationEvent event = (SendOperationEvent) sendEvent.getEvent();
            return event.getOperation();
        }

        return null;
    }
}
