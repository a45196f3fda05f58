/*
 * Base for short catalog-listing commands. The constructor parses the command text once, and
 * getDataSet dispatches on the parsed command to one abstract method per command, which a subclass
 * implements against the shared connection. Each result is a CmdRs, and a help request skips the
 * subclass and returns the text from QuickCmdUtil.help.
 */
package com.hh.frame.dbobj2.qcmd;

import com.hh.frame.dbobj2.qcmd.core.CmdRs;
import com.hh.frame.dbobj2.qcmd.core.QuickCmdBean;
import com.hh.frame.dbobj2.qcmd.core.QuickCmdEnum;
import com.hh.frame.dbobj2.qcmd.core.QuickCmdUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickCmd {
    protected QuickCmdBean cmdbean;
    protected Connection conn;

    public BaseQuickCmd(Connection conn, String cmd) throws Exception {
        this.conn = conn;
        cmdbean = QuickCmdUtil.parseCmd(cmd);
        // The exception fires when parsing yields no command and the text is not a help request.
        // After construction, getCmd() is non-null whenever ishelp() is false, and the switch in
        // getDataSet relies on that.
        if (!cmdbean.ishelp() && cmdbean.getCmd() == null) {
            throw new Exception(cmd + " 是不合法的命令，请输入\\?查看帮助");
        }
    }

    public List<CmdRs> getDataSet(int maxRow, int maxSet) {
        List<CmdRs> list = new ArrayList<>();

        // Only d receives maxSet and may return several sets, while every other listed command
        // adds exactly one CmdRs. A command with no case here leaves the list empty.
        if (!cmdbean.ishelp()) {
            switch (cmdbean.getCmd()) {
                case d:
                    list = d_data(maxRow, maxSet);
                    break;
                case dn:
                    list.add(dn_data(maxRow));
                    break;
                case db:
                    list.add(db_data(maxRow));
                    break;
                case l:
                    list.add(l_data(maxRow));
                    break;
                case du:
                    list.add(du_data(maxRow));
                    break;
                case dt:
                    list.add(dt_data(maxRow));
                    break;
                case di:
                    list.add(di_data(maxRow));
                    break;
                case ds:
                    list.add(ds_data(maxRow));
                    break;
                case df:
                    list.add(df_data(maxRow));
                    break;
                case dv:
                    list.add(dv_data(maxRow));
                    break;
                default:
                    break;
            }
        } else {
            CmdRs cmdr = new CmdRs();
            cmdr.setTitle("帮助");
            cmdr.setDes(QuickCmdUtil.help());
            list.add(cmdr);
        }

        return list;
    }


    /**
     * Package-private title lookup. The d command and any unlisted command fall through to an
     * empty string.
     */
    String getTitle(QuickCmdEnum cmd) {

        switch (cmd) {
            case dn:
                return "List of schemas";
            case db:
                return "List of tablespaces";
            case l:
                return "List of databases";
            case du:
                return "List of roles";
            case dt:
                return "List of tables";
            case di:
                return "List of indexes";
            case ds:
                return "List of sequences";
            case df:
                return "List of functions";
            case dv:
                return "List of views";
        }

        return "";
    }

    /**
     * Subclasses supply one method per command, and maxRow is passed straight through from
     * getDataSet.
     */
    protected abstract List<CmdRs> d_data(int maxRow, int maxSet);

    protected abstract CmdRs dn_data(int maxRow);

    protected abstract CmdRs db_data(int maxRow);

    protected abstract CmdRs l_data(int maxRow);

    protected abstract CmdRs du_data(int maxRow);

    protected abstract CmdRs dt_data(int maxRow);

    protected abstract CmdRs di_data(int maxRow);

    protected abstract CmdRs ds_data(int maxRow);

    protected abstract CmdRs df_data(int maxRow);

    protected abstract CmdRs dv_data(int maxRow);

}
