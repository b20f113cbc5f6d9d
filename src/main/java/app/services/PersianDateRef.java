package app.services;

import com.bririlix.dateconvert.FromPersian;

/** Holds a reference to the FromPersian class. */
public interface PersianDateRef {
    /** Reference to the FromPersian class. */
    Class fromPersianClass = FromPersian.class;
}
