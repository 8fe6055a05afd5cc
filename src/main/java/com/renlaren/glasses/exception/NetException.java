package com.renlaren.glasses.exception;

/**
 * 网络访问错误异常
 */
public class NetException extends Exception {



}
