// Stand-in for Play services' client builder of an Api (invented name adapters.ApiCallAdapter).
package adapters;

public final class ApiCallAdapter {
    public final int kind;

    public ApiCallAdapter(int kind) {
        this.kind = kind;
    }
}
