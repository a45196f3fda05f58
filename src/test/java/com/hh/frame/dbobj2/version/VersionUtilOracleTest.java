/*
 * Checks that getDbVersion, given the conn field inherited from OraStandIn, reads major 19 and
 * minor 0 and keeps the full version text.
 */
package com.hh.frame.dbobj2.version;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hh.frame.dbobj2.ora.OraStandIn;

import org.junit.jupiter.api.Test;

/** OraStandIn inserts the PRODUCT_COMPONENT_VERSION row 19.0.0.0.0. */
class VersionUtilOracleTest extends OraStandIn {

    @Test
    void versionFromProductComponentVersion() {
        VersionBean v = VersionUtil.getDbVersion(conn);
        assertEquals("19 0 19.0.0.0.0", v.getBigVer() + " " + v.getSecondVer() + " " + v.getVersionText());
    }
}
