/*
 * Sets project constants; string 10 becomes the directory name that BrilabexNaviService reads.
 */
package com.brilabex.aura;

class BrilabexProject {
	void setConsts()
	{
		ProjectsConsts.setBoolean(0, false);
		ProjectsConsts.setBoolean(4, false);
		ProjectsConsts.setBoolean(6, false);
		ProjectsConsts.setString(10, "BrilabexLib");
	}
}
