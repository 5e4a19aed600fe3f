/*
 * Fixed integer ids for binding variables, named in the mapper's lookup table.
 */
package com.meldavan.container;

/**
 * DataBinding 对照表/编译生成
 */
public class BR {
  public static final int _all = 0;
  public static final int bean = 1;
}
