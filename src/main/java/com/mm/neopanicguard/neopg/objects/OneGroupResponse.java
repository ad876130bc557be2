/*
 * A group record read from JSON keys id, name, created_at, is_default and is_active, with value
 * equality over four of those fields.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class OneGroupResponse implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("created_at")
    public String created;

    @SerializedName("is_default")
    public Integer is_default;

    @SerializedName("is_active")
    public Integer active;

    /**
     * Null or 0 gives false and any other value gives true, so an is_default of 1 or of 2 both
     * mark the default group.
     */
    public boolean isDefaultGroup() {
        return is_default != null && is_default != 0;
    }

    /**
     * Compares created, id, is_default and name with null-safe checks; active is not compared,
     * matching hashCode, which uses the same four fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OneGroupResponse that = (OneGroupResponse) o;

        if (created != null ? !created.equals(that.created) : that.created != null)
            return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (is_default != null ? !is_default.equals(that.is_default) : that.is_default != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines id, name, created and is_default in that order, each null adding 0, so objects
        // equal under equals get the same hash.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (created != null ? created.hashCode() : 0);
        result = 31 * result + (is_default != null ? is_default.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OneGroupResponse{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", created='" + created + '\'' +
                ", is_default=" + is_default +
                '}';
    }
}
