package com.garlevex.spanishbible.persistence.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An owned product (table purchase); field names equal the column names.
 */
@Entity(tableName = "purchase")
public class Purchase {

    /**
     * With autoGenerate, an id of 0 on insert tells Room to let SQLite pick the next key.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String name;

    private String type;

    private String description;

    /**
     * The underscored field names are the column names, so renaming a field here renames its
     * column and changes the table schema.
     */
    private String asset_identifier;

    private String product_Identifier;

    private String uuid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAsset_identifier() {
        return asset_identifier;
    }

    public void setAsset_identifier(String asset_identifier) {
        this.asset_identifier = asset_identifier;
    }

    public String getProduct_Identifier() {
        return product_Identifier;
    }

    public void setProduct_Identifier(String product_Identifier) {
        this.product_Identifier = product_Identifier;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
