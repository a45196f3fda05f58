-- STAND-IN, for tests only: data of the SQL Server test database. It is not SQL Server.
-- The server's version text, in SQL Server's own form, as the constant VERSION that the stand-in driver
-- reads for @@version.
CREATE CONSTANT VERSION VALUE 'Microsoft SQL Server 2022 (RTM) - 16.0.1000.6 (X64) 
	Oct  8 2022 05:58:25 
	Copyright (C) 2022 Microsoft Corporation
	Developer Edition (64-bit) on Linux (Debian GNU/Linux 12 (bookworm)) <X64>';
