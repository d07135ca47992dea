package com.talnovex.clean.repository.local.dao;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/** What Room generates for {@link DynamicMsgDao} (no annotation processing in this build). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DynamicMsgDaoImpl implements DynamicMsgDao {
  private final RoomDatabase __db;

  public DynamicMsgDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
