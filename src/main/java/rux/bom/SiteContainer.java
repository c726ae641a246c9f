/*
 * Declares a class that holds no state and defines no behaviour.
 */
package rux.bom;

public class SiteContainer
{
}
