/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.talnovex.clean;

public class DataBindingTriggerClass {
}
