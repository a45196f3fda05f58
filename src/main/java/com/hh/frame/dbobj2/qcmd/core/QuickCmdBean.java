/*
 * Immutable result of parsing a quick command, as produced by QuickCmdUtil.parseCmd: a help flag,
 * the recognised command or null, and an optional name pattern.
 */
package com.hh.frame.dbobj2.qcmd.core;

/**
 * 解析后的快捷命令
 */
public class QuickCmdBean {
    private final boolean help;
    private final QuickCmdEnum cmd;
    private final String pattern;

    public QuickCmdBean(boolean help, QuickCmdEnum cmd, String pattern) {
        this.help = help;
        this.cmd = cmd;
        this.pattern = pattern;
    }

    /**
     * True only for the exact text \?; in that case cmd and pattern are both null.
     */
    public boolean ishelp() {
        return help;
    }

    /**
     * 不认识的命令为 null
     */
    public QuickCmdEnum getCmd() {
        return cmd;
    }

    /**
     * 命令后的名称模式，如 EMP*；没有时为 null
     */
    public String getPattern() {
        return pattern;
    }
}
