/*
 * Stand-in for the platform (AWE): rows exported to an .xls workbook (Apache POI, HSSF). Rows are
 * gathered as they come and the workbook is written by finishAppend; each column takes its format:
 * "@" text, "yyyy/MM/dd" a date, any other a number pattern such as "#,##0.00".
 */
package com.velvora.awe.export.datagenerators.stream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ExcelStreamExport {
	private final HSSFWorkbook workbook = new HSSFWorkbook();
	private final Sheet sheet = workbook.createSheet();
	private CellStyle[] styles = new CellStyle[0];
	private String[] formats = new String[0];
	private int rowLine;
	private int headerRows;

	public void setColumFormat(String[] formats) {
		this.formats = formats;
		styles = new CellStyle[formats.length];
		for (int i = 0; i < formats.length; i++) {
			styles[i] = workbook.createCellStyle();
			styles[i].setDataFormat(workbook.createDataFormat().getFormat(formats[i] == null ? "@" : formats[i]));
		}
	}

	/** The rows to export, after the headers when there are any. */
	public Object convertData(String[] headers, List<String[]> rows) {
		return new Object[] { headers, new ArrayList<String[]>(rows) };
	}

	/** The line, from 0, of the first data row of the next export. */
	public void setRowLine(int rowLine) {
		this.rowLine = rowLine;
	}

	@SuppressWarnings("unchecked")
	public void export(OutputStream out, Object data) throws IOException {
		String[] headers = (String[]) ((Object[]) data)[0];
		if (headers != null) {
			Row row = sheet.createRow(0);
			for (int i = 0; i < headers.length; i++) {
				row.createCell(i).setCellValue(headers[i]);
			}
			headerRows = 1;
		}
		int line = headerRows + rowLine;
		for (String[] values : (List<String[]>) ((Object[]) data)[1]) {
			Row row = sheet.createRow(line++);
			for (int i = 0; i < values.length; i++) {
				setCell(row.createCell(i), i < formats.length ? formats[i] : null, values[i]);
				if (i < styles.length) row.getCell(i).setCellStyle(styles[i]);
			}
		}
	}

	private static void setCell(Cell cell, String format, String value) {
		if (value == null || value.isEmpty()) return;
		try {
			if (format == null || format.equals("@")) {
				cell.setCellValue(value);
			} else if (format.equals("yyyy/MM/dd")) {
				cell.setCellValue(new SimpleDateFormat("yyyy/MM/dd").parse(value));
			} else {
				cell.setCellValue(Double.parseDouble(value.replace(",", "")));
			}
		} catch (ParseException | NumberFormatException e) {
			cell.setCellValue(value);
		}
	}

	public void finishAppend(OutputStream out) throws IOException {
		workbook.write(out);
		workbook.close();
	}
}
