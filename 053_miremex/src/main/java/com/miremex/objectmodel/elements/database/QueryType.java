package com.miremex.objectmodel.elements.database;

public enum QueryType {
    SELECT, INSERT, UPDATE, DELETE;
}
