/*
 * Edits one message argument, stored as the first body of an OpaqueExpression, as a row of three
 * components: a parameter label, a type label and a text field. The owner calls
 * installAttributeEditor with the parameter and type texts, which builds the components. The
 * table's cell renderer and editor then fetch them through getParameter, getType and getEditor.
 * Typing notifies the modification listener and recolours the labels: blue while the row counts as
 * modified, red when the inherited conflict flag is also set. formApplyCommand turns the pending
 * edit into an undoable command that rewrites the expression's bodies.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.message;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLAttributeViewerBase;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.OpaqueExpression;

public class ArgumentAttributeViewer extends DSLAttributeViewerBase {
    /**
     * Set once in the constructor and read when the text field is built, to disable it.
     */
    private boolean readOnly;
    private JLabel parameter;
    private JLabel type;
    private JTextField argument;

    public ArgumentAttributeViewer(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener, boolean readOnly) {
        super(element, attribute, listener);
        this.readOnly = readOnly;
    }

    @Override
    public JComponent getLabel() {
        // There is no separate label component; the row's captions come from getParameter and
        // getType.
        return null;
    }

    @Override
    public boolean hasFocus() {
        return false;
    }

    @Override
    protected JComponent installAttributeEditor(JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight) {
        // Builds the row with empty parameter and type texts and returns the text field as the
        // editor component.
        installAttributeEditor("", "", "", "", insetPanel, null, null, false);
        return argument;
    }

    @Override
    public void installAttributeEditor(String toolTip, JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight, boolean includeLabel) {
        // The tooltip goes into the label and tooltip slots, which the full overload ignores, so
        // both labels come out blank.
        installAttributeEditor(toolTip, toolTip, "", "", insetPanel, null, null, false);
    }

    public void installAttributeEditor(String parameter, String type, JPanel insetPanel) {
        installAttributeEditor("", "", parameter, type, insetPanel, null, null, false);
    }

    protected void installAttributeEditor(
            String labelText, String toolTip, // these two don't do anything
            String parameterText, String typeText, // these are meaningful
            JPanel insetPanel, //we need this
            GridBagConstraints gbcLeft, GridBagConstraints gbcRight, // these are not meaningful. All stuff related to positioning is ignored
            boolean includeLabel // not meaningful
    ) {
        argument = new JTextField();
        argument.setBorder(BorderFactory.createLineBorder(Color.WHITE, 1));
        argument.setEnabled(!readOnly);
        // keyTyped only re-lays out the surrounding panel. The listener call and the recolouring
        // wait for keyReleased, when the field already holds the typed character.
        argument.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                insetPanel.revalidate();
            }

            public void keyReleased(KeyEvent e) {
                listener.attributeModified();
                ArgumentAttributeViewer.this.colourLine();
            }
        });
        Object modelValue = getModelValue();
        if (modelValue != null) {
            argument.setText((String) modelValue);
        }

        // The two leading spaces indent the text in its cell. Opacity lets the labels paint their
        // own background when they serve as cell components.
        parameter = new JLabel("  " + parameterText);
        parameter.setOpaque(true);
        type = new JLabel("  " + typeText);
        type.setOpaque(true);
    }

    /**
     * Discards the typed text by reloading the first body from the model, then recolours the
     * labels against the restored text.
     */
    public void revert() {
        String modelValue = (String) getModelValue();
        argument.setText(modelValue);
        colourLine();
    }

    /**
     * Two nulls are equal. When only value2 is non-null the result is false, and a non-null value1
     * is compared with equals, which gives false against null.
     */
    protected boolean areValuesEqual(Object value1, Object value2) {
        if (value1 != null && value1 == null || value2 != null && value1 == null) {
            return false;
        }
        if (value1 == null && value2 == null) {
            return true;
        }
        return value1.equals(value2);
    }

    /**
     * The black branch also resets the inherited conflict flag, so red shows only until the row is
     * no longer modified.
     */
    protected void colourLine() {
        if (isModified()) {
            if (conflict) {
                parameter.setForeground(Color.red);
                type.setForeground(Color.RED);
            } else {
                parameter.setForeground(Color.BLUE);
                type.setForeground(Color.BLUE);
            }
        } else {
            parameter.setForeground(Color.BLACK);
            type.setForeground(Color.BLACK);
            conflict = false;
        }
    }

    protected Object getCurrentValue() {
        return argument.getText();
    }

    /**
     * Casting to OpaqueExpression means a viewer over any other element fails here with
     * ClassCastException. Example: bodies ["x + 1", "y"] give "x + 1"; no bodies give "".
     */
    protected Object getModelValue() {
        OpaqueExpression castedElement = getCastedElement();
        EList bodies = castedElement.getBodies();
        Object modelValue = null;
        if (bodies.size() > 0) {
            modelValue = bodies.get(0);
        }
        if (modelValue == null) {
            return "";
        }
        return modelValue.toString();
    }

    protected void trackLatestValue(Object newValue) {
        argument.setText((String) newValue);
    }

    public JComponent getParameter() {
        return parameter;
    }

    public JComponent getType() {
        return type;
    }

    public JComponent getEditor() {
        return argument;
    }

    /**
     * Returns null when nothing changed, so callers must check the result before executing it.
     */
    public Command formApplyCommand() {
        if (!isModified()) {
            return null;
        }

        return new AbstractCommand("", "") {
            private static final long serialVersionUID = 1407209419023694538L;
            // Both values are captured when the command is built, not when it runs, so later
            // typing does not change what execute or undo write.
            private final String oldValue = (String) getModelValue();
            private final String newValue = (String) getCurrentValue();

            public void execute(boolean isTop) {
                OpaqueExpression castedElement = getCastedElement();
                EList bodies = castedElement.getBodies();
                // Clearing first leaves exactly one body, so execute replaces every existing body
                // with the new text, and unExecute puts back only the single first body that was
                // read.
                bodies.clear();
                bodies.add(newValue);
            }

            public void unExecute() {
                OpaqueExpression castedElement = getCastedElement();
                EList bodies = castedElement.getBodies();
                bodies.clear();
                bodies.add(oldValue);
            }
        };
    }

    protected OpaqueExpression getCastedElement() {
        return (OpaqueExpression) element;
    }
}
