/*
 * Carries one command result as a title, a description and a table of strings whose row 0 holds
 * the column names. getEmpty builds one whose data is an empty mutable list rather than null, so
 * callers can add rows straight away.
 */
package com.hh.frame.dbobj2.qcmd.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个命令结果：标题、说明，及数据（第 0 行为列名）
 */
public class CmdRs {
    private String title;
    private String des;
    private List<List<String>> data;

    /**
     * The argument order is description first, then title.
     */
    public static CmdRs getEmpty(String des, String title) {
        CmdRs cmdRs = new CmdRs();
        cmdRs.setDes(des);
        cmdRs.setTitle(title);
        cmdRs.setData(new ArrayList<>());
        return cmdRs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public List<List<String>> getData() {
        return data;
    }

    public void setData(List<List<String>> data) {
        this.data = data;
    }
}
