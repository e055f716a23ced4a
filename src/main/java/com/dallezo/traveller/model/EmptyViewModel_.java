/*
 * Extends EmptyViewModel so id, hide and show return this subclass for chaining. With no fields of
 * its own, equality and hash come from the superclass alone.
 */
package com.dallezo.traveller.model;

public class EmptyViewModel_ extends EmptyViewModel {

  @Override
  public EmptyViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EmptyViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public EmptyViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof EmptyViewModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }

    EmptyViewModel_ that = (EmptyViewModel_) o;
    // No fields to compare, so any instance that super.equals accepts is equal.
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "EmptyViewModel_{}"
        + super.toString();
  }
}
