/*
 * Unique-constraint object that reuses all of OscarPk's behaviour and differs only by reporting
 * its type as TabObjEnum.UK.
 */
package com.hh.frame.dbobj2.oscar.tab;

import com.hh.frame.dbobj2.TabObjEnum;

import java.sql.Connection;
import java.util.List;

/**
 * <p/>
 * 唯一约束
 *
 */

public class OscarUk extends OscarPk  {


    public OscarUk(Connection conn,String schema ,String tabName, List<String> objNames) {
        super(conn,schema,tabName,objNames);

    }

    @Override
    public TabObjEnum getTabObjType(){
        return TabObjEnum.UK;
    }
}
