/*
 * An empty class with no fields or methods; CardActivity creates one instance as a field.
 */
package com.fennolor.birthdaycardmaker;

public class DesignModel {

}
