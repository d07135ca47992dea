/*
 * An empty class with no fields or methods; only its type carries meaning.
 */
package com.talnovex.clean.module.service.bean;

public class BackupOverEvent {
}
