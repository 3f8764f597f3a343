// Stand-in for Media3 SectionPayloadReader (R8 name x5.z_2): b = init with the outputs, c = consume a section.
package x5;

public interface z_2 {
    void b(o3.d0_2 timestampAdjuster, q4.s_2 extractorOutput, e0_2 idGenerator);

    void c(o3.s_2 data);
}
