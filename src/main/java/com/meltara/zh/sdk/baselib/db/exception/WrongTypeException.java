/*
 * Unchecked exception signalling that data does not match the expected model type; each of its
 * four constructors simply passes message and cause through to RuntimeException.
 */
package com.meltara.zh.sdk.baselib.db.exception;

/**
 * 抛出此异常，说明数据类型与Model Type 不匹配
 */
public class WrongTypeException extends RuntimeException
{

    public WrongTypeException()
    {
        super();
    }

    public WrongTypeException(String message)
    {
        super(message);
    }

    public WrongTypeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public WrongTypeException(Throwable cause)
    {
        super(cause);
    }

}
