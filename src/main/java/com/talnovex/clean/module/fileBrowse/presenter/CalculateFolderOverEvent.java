/*
 * Empty marker posted when a folder scan reaches the end of its list.
 */
package com.talnovex.clean.module.fileBrowse.presenter;

public class CalculateFolderOverEvent {
}
