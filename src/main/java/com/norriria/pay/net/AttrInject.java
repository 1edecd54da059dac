/*
 * Field annotation kept at runtime, giving the field a name that can be read through reflection.
 */
package com.norriria.pay.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 描述：属性注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AttrInject{
    public String name();
}
