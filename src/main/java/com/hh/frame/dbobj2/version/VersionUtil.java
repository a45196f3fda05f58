/*
 * Reads a connected database's version and parses its major and minor numbers into a VersionBean.
 * The database type is detected from the connection. A type-specific query's single row is then
 * read by a lowercase column key and cut down to a dotted number. SQL errors are printed and give
 * an empty bean, as unhandled types do, while number parse errors propagate to the caller. The
 * TiDB and MariaDB checks rerun the full lookup and search its raw text.
 */
package com.hh.frame.dbobj2.version;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.test.FrameTestUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class VersionUtil {
    /**
     * Opens and closes its own connection, also when parsing the version throws. A connect failure
     * is printed and gives an empty bean.
     */
    public static VersionBean getDbVersion(JdbcBean jdbcBean) {
        Connection conn = null;
        try {
            // The return runs through the finally block, so the connection is closed only after
            // the version has been read.
            conn = ConnUtil.getConn(jdbcBean);
            return getDbVersion(conn);
        } catch (SQLException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            ConnUtil.close(conn);
        }
        return new VersionBean();
    }

    public static VersionBean getDbVersion(Connection conn) {
        try {
            DBTypeEnum dbTypeEnum = DriverUtil.getDbType(conn);
            switch (dbTypeEnum) {
                case oracle:
                    String versionText= SqlQueryUtil.selectOneStrMap(conn, "SELECT VERSION FROM PRODUCT_COMPONENT_VERSION").get("version");
                    // The dot is escaped because split takes a regex; '19.0.0.0.0' gives 19 and 0.
                    String[] verArr=versionText.split("\\.");
                    return new VersionBean(Integer.parseInt(verArr[0]),Integer.parseInt(verArr[1]),versionText);
                case hhdb:
                case pgsql:
                    versionText=SqlQueryUtil.selectOneStrMap(conn, "SELECT VERSION()").get("version");
                    // For text like 'Name 12.4 on host, compiled by ...', this keeps what comes
                    // before the first comma, drops text up to the first space and cuts at the
                    // next space. That leaves '12.4', giving 12 and 4.
                    String tempStr=versionText.split(",")[0];
                    tempStr=tempStr.substring(tempStr.indexOf(" ")+1);
                    if(tempStr.contains(" ")){
                        tempStr=tempStr.substring(0,tempStr.indexOf(" "));
                    }
                    int bigVer=Integer.parseInt(tempStr.split("\\.")[0].trim());
                    int secondVer=Integer.parseInt(tempStr.split("\\.")[1].trim());
                    return new VersionBean(bigVer,secondVer,versionText);
                case mysql:
                    versionText=SqlQueryUtil.selectOneStrMap(conn, "SELECT VERSION() as version").get("version");
                    // '5.7.30-log' gives 5 and 7; anything after the minor number is ignored.
                    verArr=versionText.split("\\.");
                    return new VersionBean(Integer.parseInt(verArr[0]),Integer.parseInt(verArr[1]),versionText);
                case db2:
                    versionText=SqlQueryUtil.selectOneStrMap(conn, "SELECT SERVICE_LEVEL FROM SYSIBMADM.ENV_INST_INFO").get("service_level");
                    tempStr=versionText.replaceAll(".*v","");
                    verArr=tempStr.split("\\.");
                    return new VersionBean(Integer.parseInt(verArr[0]),Integer.parseInt(verArr[1]),versionText);
                case sqlserver:
                    versionText=SqlQueryUtil.selectOneStrMap(conn, "select @@version as version").get("version");
                    // Only the first line is used, and everything through its last hyphen is
                    // dropped: 'Name (RTM) - 15.0.2000.5 (X64)' leaves '15.0.2000.5 (X64)', giving
                    // 15 and 0.
                    tempStr = versionText.split("\\n")[0].replaceAll(".*-","").trim();
                    verArr=tempStr.split("\\.");
                    return new VersionBean(Integer.parseInt(verArr[0]),Integer.parseInt(verArr[1]),versionText);
                case dm:
                    versionText = SqlQueryUtil.selectOneStrMap(conn, "SELECT BANNER FROM V$VERSION").get("banner");
                    // Takes the text after the first ' V' and strips newlines from the major part;
                    // with no dot after it the minor number stays 0, so 'Server V8' gives 8 and 0.
                    tempStr=versionText.substring(versionText.indexOf(" V")+2);
                    verArr=tempStr.split("\\.");
                    int bigVer2=Integer.parseInt(verArr[0].replaceAll("\\n",""));
                    int secondVer2=0;
                    if (verArr.length>1) {
                        secondVer2=Integer.parseInt(verArr[1].trim());
                    }
                    return new VersionBean(bigVer2,secondVer2,versionText);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached for database types the switch does not handle, or after an SQLException.
        return new VersionBean();
    }

    public static boolean isTiDB(Connection conn){
        VersionBean versionBean=getDbVersion(conn);
        // Each call runs the version query again; an empty bean has null text, which
        // containsIgnoreCase treats as no match.
        return StringUtils.containsIgnoreCase(versionBean.getVersionText(), "TiDB");
    }

    public static boolean isMariaDB(Connection conn){
        VersionBean versionBean=getDbVersion(conn);
        return StringUtils.containsIgnoreCase(versionBean.getVersionText(), "MariaDB");
    }

    public static void main(String[] args) throws Exception {
        // Manual check against the SQL Server test connection that prints the parsed bean.
        JdbcBean jdbcBean = FrameTestUtil.getJdbcBean(DBTypeEnum.sqlserver);
        Connection conn =  ConnUtil.getConn(jdbcBean);
        System.out.println(getDbVersion(conn));
        ConnUtil.close(conn);
    }
}
