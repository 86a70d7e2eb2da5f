package com.ralrelin.jroklibrary.util;

/**
 * The preferences helper that ApplicationDelegate holds a field of; nothing calls a member of it.
 */
public class SharedPreferencesHelper {
}
