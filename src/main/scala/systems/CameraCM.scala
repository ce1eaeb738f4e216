package systems
