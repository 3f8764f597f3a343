// Stand-in for Play services' Api client key (invented name parsers.ResultParser).
package parsers;

public final class ResultParser {
    public final int kind;

    public ResultParser(int kind) {
        this.kind = kind;
    }
}
