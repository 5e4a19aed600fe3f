package com.meldavan.container;

/**
 * 根据layout下面含有databinder标签类，用于生成DataBinderMapperImpl类
 */
public class DataBindingTriggerClass {
}
