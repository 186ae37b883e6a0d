/*
 * The server form of a project. It carries the same descriptive fields as Project, plus the
 * appuser string, and has no local id. All fields are boxed and start as null.
 */
package solutions.lunalabs.projectcosts.model;

/**
 * A project as the server sends and receives it, tagged with the appuser that owns it.
 */
public class ProjectDto extends BasicModel {

    /**
     * The only field here that Project lacks. It is a plain string with no format checked in this
     * class.
     */
    private String appuser;

    private String name;

    private String notes;

    private String status;

    /**
     * Like endTs, this is a Long with no unit fixed here.
     */
    private Long startTs;

    private Long endTs;

    private Double lat;

    private Double lon;

    /**
     * Kept as a Double, so null means the value was not sent.
     */
    private Double expectedCost;

    public String getAppuser() {
        return appuser;
    }

    public void setAppuser(String appuser) {
        this.appuser = appuser;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getStartTs() {
        return startTs;
    }

    public void setStartTs(Long startTs) {
        this.startTs = startTs;
    }

    public Long getEndTs() {
        return endTs;
    }

    public void setEndTs(Long endTs) {
        this.endTs = endTs;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getExpectedCost() {
        return expectedCost;
    }

    public void setExpectedCost(Double expectedCost) {
        this.expectedCost = expectedCost;
    }
}
