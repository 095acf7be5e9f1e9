package com.dalnelio.me.bizs;

/**
 * Business Object
 * @function 业务对象
 */
public interface IBO {
}
