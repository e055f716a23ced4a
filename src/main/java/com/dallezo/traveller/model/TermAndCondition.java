/*
 * Holds two public strings, tncHeader and tncDescription, and has no behavior.
 */
package com.dallezo.traveller.model;

public class TermAndCondition {
      public String tncHeader;
      public String tncDescription;


}
