package unnamed;

/**
 * Row (dữ liệu của một dòng trong danh sách)
 */
public final class Row {
    public short code;       // Mã nhận diện dòng
    public byte type;       // Kiểu dòng
    public String text;     // Nội dung chữ của dòng
    public boolean visible; // Cờ hiển thị
    public boolean enabled; // Cờ cho phép thao tác
    /**
     * No shown code sets or reads this flag.
     */
    public boolean dirty;
    /**
     * Each entry is itself an array of strings.
     */
    public String[][] table;// Bảng chuỗi hai chiều
    public short[] values;  // Các giá trị số
}
