// Stand-in for Epson ePOS2 SDK's discovery FilterOption: the default filter, which lets every
// printer through.
package com.epson.epos2.discovery;

public class FilterOption {
}
