/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package com.bririlix.dateconvert;

public abstract class QueryBuilder {

}
