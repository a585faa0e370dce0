package com.ixnebex.pipeline.model;

/**
 * A feature passes through the pipeline. Different blocks will read and/or add
 * new values to the feature
 *
 *
 */
public interface Feature
{

  /**
   *
   * @param <T> The type of Object the value is
   * @param id The id for the Feature
   * @return The value of the feature with the given id
   */
  public <T> T getValue(Id<T> id);

  /**
   * Add a new value to this Feature
   *
   * @param <T> The type of Object to add
   * @param id The ID (and type) of the object to add
   * @param value The value to add to the feature
   */
  public <T> void putValue(Id<T> id, T value);
}
