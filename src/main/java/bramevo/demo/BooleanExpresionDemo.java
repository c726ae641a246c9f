/*
 * Shows a small window where a boolean expression typed into a text field is parsed by
 * BooleanExpression and its value is displayed live. Edits to the expression text and changes of
 * the reading direction both trigger the same refresh. The refresh picks the left-to-right or
 * right-to-left parser from the selected label. It then writes either the expression with its
 * value or a trimmed error report into the text area. The class runs as an applet or, through
 * main, as a standalone frame that calls init itself.
 */
package bramevo.demo;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import bramevo.BooleanExpression;

public final class BooleanExpresionDemo extends Applet implements TextListener, ItemListener
{
    private static final long serialVersionUID = 1;

    /**
     * These labels are both the Choice entries and the keys updateTextArea compares against, so
     * changing either text keeps the dispatch consistent.
     */
    private static final String LR = "Read left to right";
    private static final String RL = "Read right to left";

    private TextField      fieldBooleanExpression       = new TextField("!true&&false||true", 34);
    private Choice         booleanExpressionType        = new Choice();
    private TextArea       outResult                    = new TextArea();

    public void init()
    {
        setLayout(new BorderLayout());
        Panel panel = new Panel();
        panel.add(new Label("Boolean expression to evaluate:", Label.RIGHT));
        panel.add(fieldBooleanExpression);
        panel.add(booleanExpressionType);
        
        add(panel, BorderLayout.NORTH);
        add(outResult, BorderLayout.CENTER);
        
        setSize(600, 150);
        
        booleanExpressionType.add(LR);
        booleanExpressionType.add(RL);
        booleanExpressionType.addItemListener(this);
        
        fieldBooleanExpression.addTextListener(this);
        // Passing null works because updateTextArea ignores the event; this fills the result area
        // once before any user edit.
        textValueChanged(null);
    }
    
    public void itemStateChanged(ItemEvent e)
    {
        updateTextArea();
    }

    public void textValueChanged(TextEvent e)
    {
       updateTextArea();
    }
    
    private void updateTextArea()
    {
        String bool = fieldBooleanExpression.getText();
        String selectedItem = booleanExpressionType.getSelectedItem();
        try
        {
            BooleanExpression boolExpr;
            if (LR.equals(selectedItem))
                boolExpr = BooleanExpression.readLeftToRight(bool);
            else if (RL.equals(selectedItem))
                boolExpr = BooleanExpression.readRightToLeft(bool);
            else
                throw new IllegalArgumentException("selectedItem is diferent of '"
                    + LR + "' and '" + RL + "' (selectedItem='" + selectedItem
                    + "')");
            
            // The output is the expression's string form, then " == ", then its evaluated value,
            // so both parsing and evaluation errors land in the catch below.
            outResult.setText(boolExpr + " == " + boolExpr.booleanValue());
        }
        catch (Throwable t)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(t.getClass().getName());
            String msg = t.getMessage();
            if (msg != null)
            {
                sb.append("\n");
                sb.append(msg);
            }
            
            StackTraceElement [] stArray = t.getStackTrace();
            for (int i = 0; i < stArray.length; i++)
            {
                // Keeps only frames whose text begins with BooleanExpression's package name, which
                // also matches subpackages such as this demo's, so platform and AWT frames are
                // dropped from the report.
                if (stArray[i].toString().startsWith(BooleanExpression.class.getPackage().getName()))
                    sb.append("\n\t").append(stArray[i]);
            }
            
            outResult.setText(sb.toString());
        }
    }

    public static void main(String[] args)
    {
        Frame f = new Frame("Boolean Expression Demo");
        f.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        
        BooleanExpresionDemo demo = new BooleanExpresionDemo();
        f.add(demo);
        // Outside a browser nothing calls init, so it is invoked here before pack sizes the frame
        // around the laid-out panel.
        demo.init();
        f.pack();
        f.setVisible(true);
    }
}
