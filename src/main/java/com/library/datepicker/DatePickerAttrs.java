/*
 * Declares an empty final class with no fields or methods.
 */
package com.library.datepicker;

public final class DatePickerAttrs {
}
