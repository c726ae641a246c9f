/*
 * Defines the package-private operations that ValidationGui calls on every row type.
 */
package rux.bom.val;

public abstract class ValidationPointGUI {

    abstract void hidePoint();

    abstract String capture();

    abstract void start();

    abstract void reset();

    abstract void setText(String txt);

    abstract void activateLabel();

    abstract void hideLabel();

    abstract String getHint();

}
