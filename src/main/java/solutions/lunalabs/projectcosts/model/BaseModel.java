/*
 * Common base holding a guid, an edited flag and a server insert time; Payment extends it. The
 * boxed types let null mean unset.
 */
package solutions.lunalabs.projectcosts.model;

public class BaseModel {

    private String guid;

    /**
     * ModelConverter.copy carries this flag between entities, but no DTO conversion sets it.
     */
    private Boolean edited;

    private Long srvInsTime;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Boolean getEdited() {
        return edited;
    }

    public void setEdited(Boolean edited) {
        this.edited = edited;
    }

    public Long getSrvInsTime() {
        return srvInsTime;
    }

    public void setSrvInsTime(Long srvInsTime) {
        this.srvInsTime = srvInsTime;
    }
}
