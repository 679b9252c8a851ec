package cn.lorlemex.netapi.model;

import java.io.Serializable;

/**
 * 数据基类。id is the paging cursor (idCompare "<id").
 */
public class BaseData implements Serializable {

    public String id;
}
