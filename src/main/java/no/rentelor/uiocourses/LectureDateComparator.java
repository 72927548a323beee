package no.rentelor.uiocourses;

import java.util.Comparator;

/*
    LectureDateComparator compares the dates of two lectures. Returns a positive
    value if the first lecture falls on a later date than the second, a negative
    value if it falls on an earlier date, and 0 if both lectures are on the same
    date. Is used when sorting and comparing lectures.
 */


class LectureDateComparator implements Comparator<Lecture>{

    public int compare(Lecture lecA, Lecture lecB){
        // "dd-MM-yyyy-…" is reordered to "yyyyMMdd", e.g. "20240905", and compared as text. This
        // needs zero-padded fields, and the time is ignored.
        String[] array = lecA.dateTime.split("-");
        String numberA = array[2] + array[1] + array[0];
        array = lecB.dateTime.split("-");
        String numberB = array[2] + array[1] + array[0];
        return numberA.compareTo(numberB);
    }
}
