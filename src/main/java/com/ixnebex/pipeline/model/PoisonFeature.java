/*
 * End-of-stream marker that blocks detect by type; it stores nothing.
 */
package com.ixnebex.pipeline.model;

public class PoisonFeature implements Feature
{

  @Override
  public <T> T getValue(Id<T> id)
  {
    return null;
  }

  @Override
  public <T> void putValue(Id<T> id, T value)
  {

  }
}
