/*
 * Value object for one search result, compared and hashed by id alone so that it works as a set or
 * list key.
 */
package com.solbevex.camlib;

/**
 * One camera found by a LAN search. Entries are matched by id, so a "removed" report from the
 * core finds the entry that was added for the same camera.
 */
public class CamSearchedInfo {

	public String id = ""; //camera id
	public String currect_ip = ""; //ip address the camera answered from

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CamSearchedInfo))
			return false;
		// currect_ip is ignored, so one camera seen at two addresses counts as one entry; two null
		// ids are equal.
		return id == null ? ((CamSearchedInfo) o).id == null : id.equals(((CamSearchedInfo) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return "CamSearchedInfo [id=" + id + ", currect_ip=" + currect_ip + "]";
	}
}
