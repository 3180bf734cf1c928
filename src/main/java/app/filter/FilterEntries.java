package app.filter;

import app.filter.data.GlFilter;

import java.util.List;

/**
 * Adds a texture entry to the given list.
 */
public final class FilterEntries {
  /**
   * The list is raw, so the entry type is not checked when adding.
   */
  public static void addEntry(String name, String resource, List entries) {
    entries.add(new GlFilter.TextureParam(name, resource));
  }
}
