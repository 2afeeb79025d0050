/*
 * Empty abstract class with no members, so subclasses inherit only what Object provides.
 */
package com.talridex.appnetblocker;

public abstract class AbstractConfigHolder {
}
